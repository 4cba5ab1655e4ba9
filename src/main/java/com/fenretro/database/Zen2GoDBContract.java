package com.fenretro.database;

import android.provider.BaseColumns;

/**
 * 
 * Store the structure of the database
 * This is class is used in SQLLiteOpenHelper to create tables 
 * When updating the version of the database, you should update the Field DB_VERSION in the class SQLLiteZen2go
 */
public final class Zen2GoDBContract {
	
	/**
	 * information for the database of the application
	 *
	 */
	public static abstract class UserDBEntry implements BaseColumns{
		public static final String TABLE_NAME = "User";
		public static final String COLUMN_NAME_CURRENT_TRACKED_GEOFENCE = "current_tracked_geofence";
		public static final String COLUMN_NAME_REGISTRATION_ID = "registration_id";
		public static final String COLUMN_NAME_AUTHENTICATION_KEY = "authentication_key";
		public static final String COLUMN_NAME_REGISTERED_VERSION = "registered_version";
		public static final String COLUMN_NAME_RECEIVE_NOTIF = "receive_notif";
		public static final String COLUMN_NAME_NOTIFY_WHEN_NO_BATTERY = "notify_when_no_battery";
		public static final String COLUMN_NAME_PHONENUMBER = "phonenumber";
		public static final String COLUMN_NAME_NICKNAME = "nickname";
	}
	
	/**
	 * information like addr
	 *
	 */
	public static abstract class SimpleGeofenceDBEntry implements BaseColumns{
		public static final String TABLE_NAME = "Simplegeofence";
		public static final String COLUMN_NAME_ADDRESS_NAME = "address_name";
		public static final String COLUMN_NAME_LATITUDE = "latitude";
		public static final String COLUMN_NAME_LONGITUDE = "longitude";
		public static final String COLUMN_NAME_RADIUS = "radius";
		public static final String COLUMN_NAME_EXPIRATION = "expiration";
		public static final String COLUMN_NAME_TRANSITION_TYPE = "transition_type";
	}
	
	/**
	 * contain contact
	 *
	 */
	public static abstract class ContactDBEntry implements BaseColumns{
		public static final String TABLE_NAME = "Contact";
		public static final String COLUMN_NAME_DISPLAY_NAME = "display_name";
		public static final String COLUMN_NAME_ID_CONTACT_API = "id_contact_api";
	}
	
	/**
	 * associate phone to contact
	 *
	 */
	public static abstract class ContactPhoneNumberDBEntry implements BaseColumns{
		public static final String TABLE_NAME = "Contactphonenumber";
		public static final String COLUMN_NAME_ID_CONTACT = "id_contact";
		public static final String COLUMN_NAME_PHONE_NUMBER = "phone_number";
		public static final String COLUMN_NAME_HAS_APPLI = "has_appli";
		
	}
	/**
	 * Logs of my location when i start
	 *
	 */
	public static abstract class LocationOnStartDBEntry implements BaseColumns{
		public static final String TABLE_NAME = "LocationOnStart";
		public static final String COLUMN_NAME_LATITUDE = "latitude";
		public static final String COLUMN_NAME_LONGITUDE = "longitude";
	}
	
	/**
	 *  Stock phone number that have to be notify when Location Start
	 *
	 */
	public static abstract class PhoneNumberForLocationDBEntry implements BaseColumns{
		public static final String TABLE_NAME = "PhoneNumber";
		public static final String COLUMN_NAME_PHONE_NUMBER = "phoneNumber";
		public static final String COLUMN_NAME_CONTACT_NAME = "contactName";
		public static final String COLUMN_NAME_ID_LOCATION_START = "idLocationStart";
	}
	
	/**
	 *  Store message for notification
	 *
	 */
	public static abstract class MessageDBEntry  implements BaseColumns{
		public static final String TABLE_NAME = "Message";
		public static final String COLUMN_NAME_MESSAGE= "message";
		public static final String COLUMN_NAME_IS_DEFAULT = "is_default";
		public static final String COLUMN_NAME_IS_CHOOSEN = "is_choosen";
		public static final String COLUMN_NAME_IS_INTERNAL = "is_internal";
	}
}
