/*
 * Keeps the app's single user record in the User SQLite table and rebuilds it as a User bean,
 * including the geofence the user currently tracks. getUser and saveUser lock the DaoUser class,
 * so reads and writes made through them from different threads and instances do not interleave.
 * Saving a user without an id clears the table before inserting, and updates touch every row, so
 * the table is treated as holding one user. The tracked geofence is stored only as its id and is
 * resolved through DaoSimpleGeofence when the user is read.
 */
package com.fenretro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenretro.bean.User;
import com.fenretro.database.SqlLiteZen2Go;
import com.fenretro.util.ApplicationContextProvider;

public class DaoUser {

	/**
	 * Application context taken at construction and handed to DaoSimpleGeofence when the tracked
	 * geofence is resolved.
	 */
	private Context context;

	public DaoUser() {
		this.context = ApplicationContextProvider.getContext();
	}

	public static DaoUser getDaoUser() {
		return new DaoUser();
	}

	private SQLiteDatabase openDB() {
		SQLiteDatabase idSQLiteDB = SqlLiteZen2Go.openDB(ApplicationContextProvider
				.getContext());
		return idSQLiteDB;
	}

	/**
	 * Readable handle that saveUser uses for its update.
	 */
	private SQLiteDatabase openReadableDB() {
		SQLiteDatabase idSQLiteDB = SqlLiteZen2Go.openReadableDB(ApplicationContextProvider
				.getContext());
		return idSQLiteDB;
	}

	private void closeDB(SQLiteDatabase idSQLiteDB) {
		if (idSQLiteDB != null && idSQLiteDB.isOpen()) {
			
		}
	}

	/**
	 * Get the stored user.
	 * 
	 * @return the user, or null if none is stored
	 */
	public User getUser() {
		// Locks the class object rather than the instance because every caller builds its own
		// DaoUser through getDaoUser.
		synchronized (DaoUser.class) {

			Log.w(this.getClass().getName(), ">>GetUser");
			
			String[] columns = { "_id",
					"registration_id", "registered_version",
					"authentication_key",
					"receive_notif",
					"notify_when_no_battery",
					"current_tracked_geofence",
					"phonenumber", "nickname" };

			SQLiteDatabase idSQLiteDB = null;
			User curUser = null;

			try {
				idSQLiteDB = openDB();

				Cursor cursor = idSQLiteDB.query("User",
						columns, null, null, null, null, null);
				// Only the first row is read; with an empty table the method returns null.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					curUser = new User();
					// Get results cursor
					curUser.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					curUser.setRegistrationId(cursor.getString(cursor
							.getColumnIndex("registration_id")));
					curUser.setAuthenticationKey(cursor.getString(cursor
							.getColumnIndex("authentication_key")));
					curUser.setRegisteredVersion(cursor.getInt(cursor
							.getColumnIndex("registered_version")));
					// Flags are stored as integers and read back as true only when the column
					// holds exactly 1.
					curUser.setReceiveNotif(cursor.getInt(cursor
							.getColumnIndex("receive_notif")) == 1);
					curUser.setNotiFyWhenNoBattery(cursor.getInt(cursor
							.getColumnIndex("notify_when_no_battery")) == 1);
					curUser.setPhoneNumber(cursor.getString(cursor
							.getColumnIndex("phonenumber")));
					curUser.setNickName(cursor.getString(cursor
							.getColumnIndex("nickname")));
					Integer idCurrentTrackedGeofence = null;
					// isNull is checked first because getInt may turn a NULL column into 0, which
					// would then be looked up as a geofence id.
					if (!cursor
							.isNull(cursor
									.getColumnIndex("current_tracked_geofence"))) {
						idCurrentTrackedGeofence = cursor
								.getInt(cursor
										.getColumnIndex("current_tracked_geofence"));
					}

					curUser.setCurrentTrackedGeoFence(null);
					if (idCurrentTrackedGeofence != null) {
						DaoSimpleGeofence daoGeofence = DaoSimpleGeofence
								.getDaoSimpleGeofence(context);
						curUser.setCurrentTrackedGeoFence(daoGeofence
								.getSimpleGeofencebyId(idCurrentTrackedGeofence));
						// getSimpleGeofencebyId returns an empty bean when the geofence row is
						// missing, so the stored id is set again to keep the reference in that
						// case too.
						curUser.getCurrentTrackedGeoFence().setId(
								idCurrentTrackedGeofence);
					}
				}
				// Close cursor
				cursor.close();
			} finally {
				closeDB(idSQLiteDB);
			}
			
			Log.d(this.getClass().getName(), "Get user : " + curUser);
			if (curUser != null) {
				Log.w(this.getClass().getName(), Thread.currentThread().getName() + " - Get user");
			}
			Log.w(this.getClass().getName(), "<<GetUser");
			
			return curUser;
		}
	}

	/**
	 * Save the user: create it if it has no id, update it otherwise.
	 * 
	 * @param user
	 */
	public void saveUser(User user) {
		// Uses the same class lock as getUser, so a read never sees the delete-then-insert of a
		// create half done.
		synchronized (DaoUser.class) {
			Log.w(this.getClass().getName(), ">>SaveUser");
			Log.w(this.getClass().getName(),Thread.currentThread().getName() + " - Save user");

			// Objet d'édition de la base SQLite
			ContentValues cv = new ContentValues();

			cv.put("registration_id", user.getRegistrationId());
			cv.put("authentication_key", user.getAuthenticationKey());
			cv.put("registered_version", user.getRegisteredVersion());
			cv.put("receive_notif", user.getReceiveNotif());
			cv.put("notify_when_no_battery",
					user.getNotiFyWhenNoBattery());
			cv.put("phonenumber", user.getPhoneNumber());
			cv.put("nickname", user.getNickName());
			// Only the tracked geofence's id is stored; with no geofence the column is written as
			// NULL.
			Integer id = null;
			if (user.getCurrentTrackedGeoFence() != null) {
				id = user.getCurrentTrackedGeoFence().getId();
			}
			cv.put("current_tracked_geofence", id);

			SQLiteDatabase idSQLiteDB = null;
			SQLiteDatabase idSQLiteReadableDB = null;
			try {
				idSQLiteDB = openDB();

				// A user without an id is treated as new, and every existing row is removed first
				// so the table ends with this one row. The id SQLite assigns is not written back
				// to user, so saving the same object again takes this branch again and replaces
				// the row.
				if (user.getId() == null) {
                    Log.w(this.getClass().getName(), Thread.currentThread().getName() + " - User not found, will create");
                    Log.w(this.getClass().getName(), Thread.currentThread().getName() + " - User count was : "
                            + getUsersCount());
                    // On supprime tous les users
                    deleteAllUsers();
					idSQLiteDB.insert("User", null, cv);
				} else {
                    idSQLiteReadableDB = openReadableDB();

                    SqlLiteZen2Go.openDB(ApplicationContextProvider
                            .getContext());
                    // The update has no where clause, so it rewrites every row; with the table
                    // holding one user, that is the stored user whatever its id. If no row exists,
                    // the values are inserted instead.
                    int count = idSQLiteReadableDB.update("User", cv,
                            null,
                            null);
                    if (count <= 0) {
                        idSQLiteDB.insert("User", null, cv);
                        Log.w(this.getClass().getName(), Thread.currentThread().getName() + " - No update needed, count : "
                                + count);
                    } else {
                        Log.w(this.getClass().getName(), Thread.currentThread().getName() + " - Updated user, count : "
                                + count);
                    }
				}
			} catch (Exception ex) {
                ex.printStackTrace();

				Log.e(this.getClass().getName(), "Error when saving user : " + ex.getMessage());
			} finally {
				closeDB(idSQLiteDB);
				closeDB(idSQLiteReadableDB);
			}
			Log.w(this.getClass().getName(), "<<SaveUser");
		}
	}

	/**
	 * Delete All Users
	 */
	public void deleteAllUsers() {
		// saveUser calls this while it holds the class lock; a direct call runs without that lock.
		SQLiteDatabase idSQLiteDB = null;
		try {
			idSQLiteDB = openDB();
			idSQLiteDB.delete("User", null, null);
		} finally {
			closeDB(idSQLiteDB);
		}
	}

	/**
	 * Delete user
	 * 
	 * @param user
	 */
	public void deleteUser(User user) {
		SQLiteDatabase idSQLiteDB = null;
		try {
			idSQLiteDB = openDB();
			// A user without an id does not name a known row, so nothing is deleted.
			if (user.getId() != null) {
				String[] select = { String.valueOf(user.getId()) };
				idSQLiteDB.delete("User", "_id=?", select);
			}
		} finally {
			closeDB(idSQLiteDB);
		}
	}

	/**
	 * Returns the number of stored rows; saveUser uses it only in a log line.
	 */
	private Integer getUsersCount() {
		Log.w(this.getClass().getName(), ">>getUsersCount");

		// All columns
		String[] columns = { "_id", "registration_id",
				"registered_version", "authentication_key",
				"receive_notif",
				"notify_when_no_battery",
				"current_tracked_geofence",
				"phonenumber", "nickname" };


		SQLiteDatabase idSQLiteDB = null;
		int count = 0;
		try {
			idSQLiteDB = openDB();
			Cursor cursor = idSQLiteDB.query("User",
					columns, null, null, null, null, null);
			count = cursor.getCount();
			cursor.close();
			Log.w(this.getClass().getName(), "User count : " + String.valueOf(count));
		} finally {
			closeDB(idSQLiteDB);
		}

		Log.w(this.getClass().getName(), "<<getUsersCount");

		return count;
	}
}
