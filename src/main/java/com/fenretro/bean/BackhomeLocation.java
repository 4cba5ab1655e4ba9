/*
 * Holds one starting place, its latitude, longitude and id, and the set of contacts told from
 * there. The nested contact type compares by phone number and name, nulls included, so the set
 * keeps one entry per pair.
 */
package com.fenretro.bean;

import java.util.HashSet;
import java.util.Set;

/**
 * A place a travel was started from, with the contacts that were told then.
 */
public class BackhomeLocation {
	private Integer id;
	private double latitude;
	private double longitude;
	/**
	 * Starts empty rather than null; the setter stores the given set itself, not a copy.
	 */
	private Set<BackhomeLocationContact> setOfBackHomeLocationContact = new HashSet<BackhomeLocationContact>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Set<BackhomeLocationContact> getSetOfBackHomeLocationContact() {
		return setOfBackHomeLocationContact;
	}

	public void setSetOfBackHomeLocationContact(Set<BackhomeLocationContact> setOfBackHomeLocationContact) {
		this.setOfBackHomeLocationContact = setOfBackHomeLocationContact;
	}

	/**
	 * A contact told from this place; equal when number and name are.
	 */
	public static class BackhomeLocationContact {
		private final String phoneNumber;
		private final String contactName;

		public BackhomeLocationContact(String phoneNumber, String contactName) {
			this.phoneNumber = phoneNumber;
			this.contactName = contactName;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public String getContactName() {
			return contactName;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// Comparing classes rather than using instanceof means an instance of a subclass is
			// never equal to this one.
			if (o == null || getClass() != o.getClass()) return false;
			BackhomeLocationContact that = (BackhomeLocationContact) o;
			return (phoneNumber != null ? phoneNumber.equals(that.phoneNumber) : that.phoneNumber == null)
					&& (contactName != null ? contactName.equals(that.contactName) : that.contactName == null);
		}

		@Override
		public int hashCode() {
			int result = phoneNumber != null ? phoneNumber.hashCode() : 0;
			// Uses the same fields as equals, with 0 for a null field; for example, when both
			// fields are null the result is 31*0+0 = 0.
			return 31 * result + (contactName != null ? contactName.hashCode() : 0);
		}
	}
}
