/*
 * Holds the device's registered user: its registration id and version, authentication key,
 * notification choices, tracked destination, phone number and nickname. It has only accessors and
 * a toString.
 */
package com.fenretro.bean;

/**
 * The registered user of the device, as stored in the "User" table (one row at most).
 */
public class User {
	private Integer id;
	private String registrationId;
	private Integer registeredVersion;
	private String authenticationKey;
	/**
	 * Notifications are on by default and the low-battery notice is off; both are boxed, so a
	 * setter can still store null.
	 */
	private Boolean receiveNotif = true;
	private Boolean notiFyWhenNoBattery = false;
	/**
	 * Holds a whole SimpleGeofence object rather than its id.
	 */
	private SimpleGeofence currentTrackedGeoFence;
	private String phoneNumber;
	private String nickName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public Integer getRegisteredVersion() {
		return registeredVersion;
	}

	public void setRegisteredVersion(Integer registeredVersion) {
		this.registeredVersion = registeredVersion;
	}

	public String getAuthenticationKey() {
		return authenticationKey;
	}

	public void setAuthenticationKey(String authenticationKey) {
		this.authenticationKey = authenticationKey;
	}

	public Boolean getReceiveNotif() {
		return receiveNotif;
	}

	public void setReceiveNotif(Boolean receiveNotif) {
		this.receiveNotif = receiveNotif;
	}

	public Boolean getNotiFyWhenNoBattery() {
		return notiFyWhenNoBattery;
	}

	public void setNotiFyWhenNoBattery(Boolean notiFyWhenNoBattery) {
		this.notiFyWhenNoBattery = notiFyWhenNoBattery;
	}

	public SimpleGeofence getCurrentTrackedGeoFence() {
		return currentTrackedGeoFence;
	}

	public void setCurrentTrackedGeoFence(SimpleGeofence currentTrackedGeoFence) {
		this.currentTrackedGeoFence = currentTrackedGeoFence;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Override
	public String toString() {
		// Leaves out the registration id and authentication key. A user with id 1, phone 123 and
		// nickname Bob prints as User [id=1, phoneNumber=123, nickName=Bob].
		return "User [id=" + id + ", phoneNumber=" + phoneNumber + ", nickName=" + nickName + "]";
	}
}
