/*
 * Builds and owns the app's SQLite schema through one lazily created SQLiteOpenHelper shared by
 * the whole process. The framework calls onCreate only when the database named by
 * SqlLiteZen2Go.DB_NAME does not exist yet. onCreate then runs each create method in turn on the
 * same connection, and createMessageDB also seeds the Message table with two rows. Table and
 * column names all come from the Zen2GoDBContract entry classes, so a schema change means editing
 * both the contract and the matching create method.
 */
package com.fenretro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenretro.util.ApplicationContextProvider;
import com.google.android.gms.location.Geofence;

/**
 * Extends the SQLiteOpenHelper
 * Creates the tables of the application
 * 
 *
 */
public class SqlLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Process-wide helper handed out by getInstance; it stays null until the first call.
	 */
	private static SqlLiteOpenHelper instance = null;

	/**
	 * Builds the helper on the first call from the context given by ApplicationContextProvider and
	 * the name and version held in SqlLiteZen2Go. Every later call returns that same object, so
	 * all callers share one database connection.
	 */
	public static SqlLiteOpenHelper getInstance() {
		if (instance == null) {
			instance = new SqlLiteOpenHelper(ApplicationContextProvider.getContext(), SqlLiteZen2Go.DB_NAME, null, SqlLiteZen2Go.DB_VERSION);
		}

		return instance;
	}

	/**
	 * Private, so getInstance is the only way to get a helper.
	 */
	private SqlLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Create the table User
	 * @param db
	 */
	public void createUserDB(SQLiteDatabase db){
		// current_tracked_geofence holds the _id of a Simplegeofence row. SQLite accepts a
		// REFERENCES clause that names a table created later, which is why onCreate can create
		// User before Simplegeofence.
		db.execSQL(
				"create table "+Zen2GoDBContract.UserDBEntry.TABLE_NAME+" (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Zen2GoDBContract.UserDBEntry.COLUMN_NAME_CURRENT_TRACKED_GEOFENCE+" INTEGER ," +
				Zen2GoDBContract.UserDBEntry.COLUMN_NAME_REGISTRATION_ID+" text, "+
				Zen2GoDBContract.UserDBEntry.COLUMN_NAME_AUTHENTICATION_KEY+" text,"+
				Zen2GoDBContract.UserDBEntry.COLUMN_NAME_REGISTERED_VERSION+" INTEGER, "+
				Zen2GoDBContract.UserDBEntry.COLUMN_NAME_RECEIVE_NOTIF+" INTEGER, "+
				Zen2GoDBContract.UserDBEntry.COLUMN_NAME_NOTIFY_WHEN_NO_BATTERY+" INTEGER, "+
				Zen2GoDBContract.UserDBEntry.COLUMN_NAME_PHONENUMBER+" text, "+
				Zen2GoDBContract.UserDBEntry.COLUMN_NAME_NICKNAME+" text, "+
				" FOREIGN KEY ("+Zen2GoDBContract.UserDBEntry.COLUMN_NAME_CURRENT_TRACKED_GEOFENCE+") REFERENCES "+Zen2GoDBContract.SimpleGeofenceDBEntry.TABLE_NAME+" (_id)"+
				");"
		);

	}

	/**
	 * Create the table SimpleGeofence
	 * @param db
	 */
	public void createGeofenceDB(SQLiteDatabase db){
		// Latitude, longitude and radius are REAL NOT NULL, so an insert that leaves out any of
		// them fails. The address, expiration and transition type may stay null.
		db.execSQL(
				"create table "+Zen2GoDBContract.SimpleGeofenceDBEntry.TABLE_NAME+" (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_ADDRESS_NAME+" TEXT, " +
				Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_LATITUDE+" REAL NOT NULL, "+
				Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_LONGITUDE+" REAL NOT NULL, "+
				Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_RADIUS+" REAL NOT NULL, "+
				Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_EXPIRATION+" INTEGER, "+
				Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_TRANSITION_TYPE+" INTEGER )"
		);
	}

	/**
	 * Create the table LocationOnStart and PhoneNumber
	 * @param db
	 */
	public void createLocationOnStartDB(SQLiteDatabase db){
		db.execSQL(
				"create table "+Zen2GoDBContract.LocationOnStartDBEntry.TABLE_NAME+" (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Zen2GoDBContract.LocationOnStartDBEntry.COLUMN_NAME_LATITUDE+" REAL NOT NULL, "+
				Zen2GoDBContract.LocationOnStartDBEntry.COLUMN_NAME_LONGITUDE+" REAL NOT NULL )"
		);

		// Each row points to a LocationOnStart row through idLocationStart by value only, as there
		// is no FOREIGN KEY clause. Deleting a location therefore leaves its phone number rows in
		// place.
		db.execSQL(
				"create table "+Zen2GoDBContract.PhoneNumberForLocationDBEntry.TABLE_NAME+" (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Zen2GoDBContract.PhoneNumberForLocationDBEntry.COLUMN_NAME_PHONE_NUMBER+" TEXT NOT NULL, "+
				Zen2GoDBContract.PhoneNumberForLocationDBEntry.COLUMN_NAME_CONTACT_NAME+" TEXT, "+
				Zen2GoDBContract.PhoneNumberForLocationDBEntry.COLUMN_NAME_ID_LOCATION_START+" INTEGER NOT NULL )"

		);
	}

	/**
	 * Create the table Contact and ContactPhoneNumber
	 * @param db
	 */
	public void createContactDB(SQLiteDatabase db){
		db.execSQL(
				"create table "+Zen2GoDBContract.ContactDBEntry.TABLE_NAME+" (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Zen2GoDBContract.ContactDBEntry.COLUMN_NAME_DISPLAY_NAME+" TEXT ,"+
				Zen2GoDBContract.ContactDBEntry.COLUMN_NAME_ID_CONTACT_API+" INTEGER NOT NULL )"

		);

		// id_contact holds the _id of a Contact row by value, with no FOREIGN KEY clause. One
		// contact can own several phone number rows, and nothing here removes them when the
		// contact is deleted.
		db.execSQL(
				"create table "+Zen2GoDBContract.ContactPhoneNumberDBEntry.TABLE_NAME+" (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Zen2GoDBContract.ContactPhoneNumberDBEntry.COLUMN_NAME_ID_CONTACT+" INTEGER NOT NULL, "+
				Zen2GoDBContract.ContactPhoneNumberDBEntry.COLUMN_NAME_PHONE_NUMBER+" TEXT NOT NULL, "+
				Zen2GoDBContract.ContactPhoneNumberDBEntry.COLUMN_NAME_HAS_APPLI+	" INTEGER NOT NULL)"

		);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These calls run inside the transaction the framework opens for onCreate. If any
		// statement throws, none of the tables are kept and the version stays unset, so onCreate
		// runs again on the next open.
		createUserDB(db);
		createGeofenceDB(db);
		createContactDB(db);
		createMessageDB(db);
		createLocationOnStartDB(db);
	}

	private void createMessageDB(SQLiteDatabase db) {
		// All three flags are INTEGER NOT NULL, so every message inserted later must supply each
		// of them.
		db.execSQL(
				"create table "+Zen2GoDBContract.MessageDBEntry.TABLE_NAME+" (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_MESSAGE+" TEXT NOT NULL,"+
				Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_IS_DEFAULT+" INTEGER NOT NULL, "+
				Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_IS_CHOOSEN+" INTEGER NOT NULL, "+
				Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_IS_INTERNAL+" INTEGER NOT NULL )"

		);

		// Seeds one row with all three flags true, which the database binds as the integer 1; this
		// is the row that starts out chosen.
		ContentValues cv = new ContentValues();
		cv.put(Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_MESSAGE, "Le message de notif par defaut");
		cv.put(Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_IS_DEFAULT, true);
		cv.put(Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_IS_CHOOSEN, true);
		cv.put(Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_IS_INTERNAL, true);
		db.insert(Zen2GoDBContract.MessageDBEntry.TABLE_NAME, null, cv );
		// The second seeded row has all flags false, stored as 0, so right after creation it is
		// the only row that is neither default, chosen nor internal.
		ContentValues cv1 = new ContentValues();
		cv1.put(Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_MESSAGE, "");
		cv1.put(Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_IS_DEFAULT, false);
		cv1.put(Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_IS_CHOOSEN, false);
		cv1.put(Zen2GoDBContract.MessageDBEntry.COLUMN_NAME_IS_INTERNAL, false);
		db.insert(Zen2GoDBContract.MessageDBEntry.TABLE_NAME, null, cv1);
	}



	/**
	 * Inserts two sample geofences, each with a 150.0 radius, an enter transition and
	 * Geofence.NEVER_EXPIRE as expiration.
	 */
	private void populateTable(SQLiteDatabase db) {
		//populate the geofence table with some data
		ContentValues cv = new ContentValues();
		cv.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_ADDRESS_NAME, "ICI Toto");
		// Coordinates are written as text, for example "48.965061". The REAL affinity of the
		// column converts numeric text, so the row holds the number 48.965061.
		cv.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_LATITUDE, new Double(48.965061).toString());
		cv.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_LONGITUDE, new Double(2.290518).toString());
		cv.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_RADIUS, new Double(150.0).toString());
		cv.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_EXPIRATION, Geofence.NEVER_EXPIRE);
		cv.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_TRANSITION_TYPE, Geofence.GEOFENCE_TRANSITION_ENTER);
		db.insert(Zen2GoDBContract.SimpleGeofenceDBEntry.TABLE_NAME, null, cv );

		ContentValues cv1 = new ContentValues();
		cv1.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_ADDRESS_NAME, "10 avenue des Tilleuls 00000 Exempleville");
		cv1.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_LATITUDE, new Double(48.908347).toString());
		cv1.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_LONGITUDE, new Double(2.330228).toString());
		cv1.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_RADIUS, new Double(150.0).toString());
		cv1.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_EXPIRATION, Geofence.NEVER_EXPIRE);
		cv1.put(Zen2GoDBContract.SimpleGeofenceDBEntry.COLUMN_NAME_TRANSITION_TYPE, Geofence.GEOFENCE_TRANSITION_ENTER);
		db.insert(Zen2GoDBContract.SimpleGeofenceDBEntry.TABLE_NAME, null, cv1 );
	}

	/**
	 * Empty, so raising DB_VERSION updates the stored version number but leaves existing tables
	 * and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {
	}

	/**
	 * The empty body replaces the framework default, which throws when the stored version is
	 * higher than DB_VERSION. An older build therefore opens a newer file unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldversion, int newVersion) {
	}

}
