/*
 * Stores geofences as rows of the Simplegeofence SQLite table and remembers one of them as the
 * default by keeping its id in private shared preferences. Each database method opens a connection
 * through SqlLiteZen2Go, works through a cursor or ContentValues, and closes the connection in a
 * finally block, so no connection outlives a call. Reads map each column onto a SimpleGeofence
 * bean, and addOrUpdateGeoFence writes the id that SQLite assigns back into the bean. Deleting the
 * geofence that is the current default also clears the default entry, so the stored default id
 * does not name a removed row.
 */
package com.fenretro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenretro.MainActivity;
import com.fenretro.bean.SimpleGeofence;
import com.fenretro.database.SqlLiteZen2Go;

import java.util.ArrayList;
import java.util.List;

public class DaoSimpleGeofence {

	/**
	 * The preferences file is named after MainActivity's simple name, so any code that opens
	 * preferences under that name also sees the default-geofence key.
	 */
	private static final String SHARED_PREFERENCE_NAME = MainActivity.class
			.getSimpleName();

	/**
	 * Key under which the default geofence id is stored; when it is absent, reads fall back to -1,
	 * which means there is no default.
	 */
	private static final String DEFAULT_SIMPLEGEOFENCE = "DefaultSimpleGeofence";

	/** Objet de gestion des préférences */
	private final SharedPreferences mPrefs;

	private Context contexte;

	public static DaoSimpleGeofence getDaoSimpleGeofence(Context contexte) {
		return new DaoSimpleGeofence(contexte);
	}

	public DaoSimpleGeofence(Context contexte) {
		this.contexte = contexte;
		mPrefs = contexte.getSharedPreferences(SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	private SQLiteDatabase openDB() {
		SQLiteDatabase idSQLiteDB = SqlLiteZen2Go.openDB(contexte);
		return idSQLiteDB;
	}

	/**
	 * Skips the close when the open failed and left the reference null, or when the connection is
	 * already closed.
	 */
	private void closeDB(SQLiteDatabase idSQLiteDB) {
		if (idSQLiteDB != null && idSQLiteDB.isOpen()) {
			SqlLiteZen2Go.closeDB(idSQLiteDB);
		}
	}

	/**
	 * Looks up one row by _id, bound as a string argument. When no row matches, the result is a
	 * fresh SimpleGeofence with no fields set rather than null, so callers cannot test for null to
	 * detect a missing row.
	 */
	public SimpleGeofence getSimpleGeofencebyId(int id) {
		String[] columns = { "_id",
				"address_name",
				"latitude",
				"longitude",
				"radius",
				"expiration",
				"transition_type" };

		SQLiteDatabase idSQLiteDB = null;
		SimpleGeofence simpleGeofence = new SimpleGeofence();
		try {
			idSQLiteDB = openDB();
			String[] select = { String.valueOf(id) };
			Cursor cursor = idSQLiteDB.query(
					"Simplegeofence", columns,
					"_id=?", select, null, null,
					null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				simpleGeofence.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				simpleGeofence
						.setAddressName(cursor.getString(cursor
								.getColumnIndex("address_name")));
				simpleGeofence.setLatitude(cursor.getDouble(cursor
						.getColumnIndex("latitude")));
				simpleGeofence
						.setLongitude(cursor.getDouble(cursor
								.getColumnIndex("longitude")));
				simpleGeofence.setRadius(cursor.getDouble(cursor
						.getColumnIndex("radius")));
				simpleGeofence.setExpirationDuration(cursor.getInt(cursor
						.getColumnIndex("expiration")));
				simpleGeofence.setTransitionType(cursor.getInt(cursor
						.getColumnIndex("transition_type")));
			}
			cursor.close();
		} finally {
			closeDB(idSQLiteDB);
		}
		return simpleGeofence;
	}

	/**
	 * Get all Simplegeofence.
	 * 
	 * @return the stored geofences
	 */
	public List<SimpleGeofence> getSimpleGeofence() {

		List<SimpleGeofence> listOfGeofence = new ArrayList<SimpleGeofence>();

		// Toutes les colonnes
		String[] columns = { "_id",
				"address_name",
				"latitude",
				"longitude",
				"radius",
				"expiration",
				"transition_type" };

		SQLiteDatabase idSQLiteDB = null;
		try {
			idSQLiteDB = openDB();
			Cursor cursor = idSQLiteDB.query(
					"Simplegeofence", columns, null, null,
					null, null, null);
			// The count check is needed because the do-while reads a row before it tests
			// moveToNext; on an empty table there is no first row to read from.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Récupération des résultats
				do {
					SimpleGeofence simpleGeofence = new SimpleGeofence();
					simpleGeofence.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					simpleGeofence
							.setAddressName(cursor.getString(cursor
									.getColumnIndex("address_name")));
					simpleGeofence
							.setLatitude(cursor.getDouble(cursor
									.getColumnIndex("latitude")));
					simpleGeofence
							.setLongitude(cursor
									.getDouble(cursor
											.getColumnIndex("longitude")));
					simpleGeofence
							.setRadius(cursor.getDouble(cursor
									.getColumnIndex("radius")));
					simpleGeofence
							.setExpirationDuration(cursor
									.getInt(cursor
											.getColumnIndex("expiration")));
					simpleGeofence
							.setTransitionType(cursor
									.getInt(cursor
											.getColumnIndex("transition_type")));
					// Ajout à la liste
					listOfGeofence.add(simpleGeofence);
				} while (cursor.moveToNext());
			}
			// Close cursor
			cursor.close();
		} finally {
			closeDB(idSQLiteDB);
		}
		return listOfGeofence;
	}

	/**
	 * Add or update a geofence.
	 * 
	 * @param simpleGeoFence
	 */
	public void addOrUpdateGeoFence(SimpleGeofence simpleGeoFence) {

		// Objet d'édition de la base SQLite
		ContentValues cv = new ContentValues();

		cv.put("address_name",
				simpleGeoFence.getAddressName());
		cv.put("latitude",
				simpleGeoFence.getLatitude());
		cv.put("longitude",
				simpleGeoFence.getLongitude());
		cv.put("radius", simpleGeoFence.getRadius());
		cv.put("expiration",
				simpleGeoFence.getExpirationDuration());
		cv.put("transition_type",
				simpleGeoFence.getTransitionType());

		SQLiteDatabase idSQLiteDB = null;
		try {
			idSQLiteDB = openDB();

			// A null id means the bean was never stored, so a row is inserted and the rowid SQLite
			// assigns is written back; insert returns -1 on failure, and that value would then
			// become the id.
			if (simpleGeoFence.getId() == null) {
				long idCreated = idSQLiteDB.insert(
						"Simplegeofence", null, cv);
				simpleGeoFence.setId((int) idCreated);
			} else {
				String[] select = { String.valueOf(simpleGeoFence.getId()) };
				int count = idSQLiteDB.update(
						"Simplegeofence", cv,
						"_id=?", select);
				// No row had that id, so a new row is inserted instead. ContentValues carries no
				// _id, so SQLite picks a fresh one and the bean's id changes, for example from 7
				// to the next free rowid.
				if (count == 0) {
					long idCreated = idSQLiteDB.insert(
							"Simplegeofence", null, cv);
					simpleGeoFence.setId((int) idCreated);
				}
			}
		} finally {
			closeDB(idSQLiteDB);
		}
	}

	/**
	 * Delete Geofence
	 * 
	 * @param simpleGeoFence
	 */
	public void deleteGeoFence(SimpleGeofence simpleGeoFence) {
		SQLiteDatabase idSQLiteDB = null;
		try {
			// The id is read before the database is opened; a null Integer becomes the string
			// "null", which matches no row.
			String[] select = { String.valueOf(simpleGeoFence.getId()) };
			idSQLiteDB = openDB();
			idSQLiteDB.delete("Simplegeofence",
					"_id=?", select);
			// The default is compared by its stored id, since its row is already gone.
			if (isDefaultGeofence(simpleGeoFence)) {
				purgeDefaultSimpleGeofence();
			}
		} finally {
			closeDB(idSQLiteDB);
		}
	}

	public void setDefaultSimpleGeofence(SimpleGeofence simpleGeofence) {
		SharedPreferences.Editor editor = mPrefs.edit();
		// getId() is unboxed to int here, so the geofence must already have an id; commit writes
		// synchronously before returning.
		editor.putInt(DEFAULT_SIMPLEGEOFENCE, simpleGeofence.getId());
		editor.commit();
	}

	public void purgeDefaultSimpleGeofence() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove(DEFAULT_SIMPLEGEOFENCE);
		editor.commit();
	}

	/**
	 * Checks list equality against every stored geofence first, then falls back to an exact
	 * address-name comparison, so a geofence at another position but with a stored name still
	 * counts as present. Each call loads the whole table.
	 */
	public boolean containsAdress(SimpleGeofence simpleGeofence) {
		List<SimpleGeofence> elts = getSimpleGeofence();
		boolean exist = elts.contains(simpleGeofence);
		if (!exist) {
			for (SimpleGeofence elt : elts) {
				if (elt.getAddressName()
						.equals(simpleGeofence.getAddressName())) {
					exist = true;
					break;
				}
			}
		}
		return exist;
	}

	public boolean isDefaultGeofence(SimpleGeofence simpleGeofence) {
		// The Integer id is unboxed for the comparison with the stored int; when no default is
		// stored the right side is -1, so the result is false unless the geofence's id is -1.
		return simpleGeofence.getId() == mPrefs.getInt(DEFAULT_SIMPLEGEOFENCE,
				-1);
	}

	public SimpleGeofence getDefaultSimpleGeofence() {
		// -1 means no default. If the stored id no longer has a row, getSimpleGeofencebyId returns
		// an empty bean, not null.
		int idDefaultSimpleGeofence = mPrefs.getInt(DEFAULT_SIMPLEGEOFENCE, -1);

		SimpleGeofence simpleGeofence = null;
		if (idDefaultSimpleGeofence != -1) {
			simpleGeofence = getSimpleGeofencebyId(idDefaultSimpleGeofence);
		}

		return simpleGeofence;
	}
}
