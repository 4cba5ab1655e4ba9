/*
 * Holds one address-book contact's database ids, display name and phone numbers, with plain
 * accessors and no checks or copying.
 */
package com.fenretro.bean;

import java.util.HashSet;
import java.util.Set;

/**
 * A contact of the address book, as stored in the "Contact" table, with its phone numbers.
 */
public class Contact {
	private Integer id;
	private Integer idContactApi;
	private String displayName;
	/**
	 * Starts as an empty HashSet, so getContactPhoneList is non-null until setContactPhoneList
	 * stores null; ContactPhoneNumber equality goes by number, so adding the same number twice
	 * keeps one entry.
	 */
	private Set<ContactPhoneNumber> contactPhoneList = new HashSet<ContactPhoneNumber>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdContactApi() {
		return idContactApi;
	}

	public void setIdContactApi(Integer idContactApi) {
		this.idContactApi = idContactApi;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Set<ContactPhoneNumber> getContactPhoneList() {
		return contactPhoneList;
	}

	/**
	 * Stores the given set itself, so later changes to it show through this contact.
	 */
	public void setContactPhoneList(Set<ContactPhoneNumber> contactPhoneList) {
		this.contactPhoneList = contactPhoneList;
	}
}
