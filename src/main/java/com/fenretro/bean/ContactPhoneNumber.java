/*
 * Carries one phone number of a contact between the database, the screens and other components.
 * Equality and hashing use only the number string. The Parcelable methods write and read the
 * fields in one fixed order, and the linked contact travels as just its display name.
 */
package com.fenretro.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone number of a contact, as stored in the "ContactPhoneNumber" table. Two instances are
 * equal when they hold the same number, so a number built in memory matches the one loaded from
 * the database.
 */
public class ContactPhoneNumber implements Parcelable {
	private Integer id;
	private Integer idContact;
	/**
	 * Boxed but starts false, so a new number counts as having no app until set; setHasAppli(null)
	 * still stores null, which readers must check.
	 */
	private Boolean hasAppli = false;
	private String phoneNumber;
	/** Typed by hand, with no address-book contact behind it. */
	private boolean tmpContact;
	private Contact contact;

	public ContactPhoneNumber() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdContact() {
		return idContact;
	}

	public void setIdContact(Integer idContact) {
		this.idContact = idContact;
	}

	public Boolean getHasAppli() {
		return hasAppli;
	}

	public void setHasAppli(Boolean hasAppli) {
		this.hasAppli = hasAppli;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public boolean isTmpContact() {
		return tmpContact;
	}

	public void setTmpContact(boolean tmpContact) {
		this.tmpContact = tmpContact;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ContactPhoneNumber that = (ContactPhoneNumber) o;
		// Two instances whose number strings are both null are equal. Ids, contact and flags are
		// ignored, so "123" stored with id 3 equals an unsaved "123".
		return phoneNumber != null ? phoneNumber.equals(that.phoneNumber) : that.phoneNumber == null;
	}

	@Override
	public int hashCode() {
		// Must stay in step with equals: the hash comes from the number alone, and is 0 when the
		// number is null.
		return phoneNumber != null ? phoneNumber.hashCode() : 0;
	}

	@Override
	public String toString() {
		return phoneNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** The contact's name goes along, so that the receiver can show it. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeValue(idContact);
		dest.writeValue(hasAppli);
		dest.writeString(phoneNumber);
		// Written as 1 or 0 because it is a primitive boolean; createFromParcel reads it back as
		// == 1.
		dest.writeInt(tmpContact ? 1 : 0);
		dest.writeString(contact != null ? contact.getDisplayName() : null);
	}

	public static final Parcelable.Creator<ContactPhoneNumber> CREATOR = new Parcelable.Creator<ContactPhoneNumber>() {
		@Override
		public ContactPhoneNumber createFromParcel(Parcel in) {
			ContactPhoneNumber contactPhoneNumber = new ContactPhoneNumber();
			// readValue needs a class loader for the boxed values, and the reads must follow
			// writeToParcel's order exactly, or the fields take each other's values.
			ClassLoader classLoader = ContactPhoneNumber.class.getClassLoader();
			contactPhoneNumber.id = (Integer) in.readValue(classLoader);
			contactPhoneNumber.idContact = (Integer) in.readValue(classLoader);
			contactPhoneNumber.hasAppli = (Boolean) in.readValue(classLoader);
			contactPhoneNumber.phoneNumber = in.readString();
			contactPhoneNumber.tmpContact = in.readInt() == 1;
			String displayName = in.readString();
			// A null name means there was no contact when the number was written, so the contact
			// stays null. Otherwise a new Contact gets only an id taken from idContact and the
			// name, and its phone list stays empty.
			if (displayName != null) {
				Contact contact = new Contact();
				contact.setId(contactPhoneNumber.idContact);
				contact.setDisplayName(displayName);
				contactPhoneNumber.contact = contact;
			}
			return contactPhoneNumber;
		}

		@Override
		public ContactPhoneNumber[] newArray(int size) {
			return new ContactPhoneNumber[size];
		}
	};
}
