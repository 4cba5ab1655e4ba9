/*
 * Persists saved locations, each a latitude and longitude row in LocationOnStart, together with
 * their contacts, stored as PhoneNumber rows linked by idLocationStart. Each public method opens
 * the database through SqlLiteZen2Go, does its work, and closes it in a finally block, so no
 * connection stays open between calls. Reading runs one contact query per location row. Saving
 * inserts or updates the location first, because its id is needed to write the contact rows.
 */
package com.fenretro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.fenretro.bean.BackhomeLocation;
import com.fenretro.bean.BackhomeLocation.BackhomeLocationContact;
import com.fenretro.database.SqlLiteZen2Go;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DaoBackhomeLocation {

	/**
	 * Returns a new instance on each call; nothing is cached or shared.
	 */
	public static DaoBackhomeLocation getDaoBackhomeLocation(Context contexte){
		return new DaoBackhomeLocation(contexte);
	}

	private Context contexte =null; //Context

	public DaoBackhomeLocation(Context contexte) {
		this.contexte = contexte;
	}

	private SQLiteDatabase openDB(){

		SQLiteDatabase idSQLiteDB = SqlLiteZen2Go.openDB(contexte);
		return idSQLiteDB;
	}

	/**
	 * Skips the close when opening threw before assignment, leaving null, or when the handle is
	 * already closed.
	 */
	private void closeDB(SQLiteDatabase idSQLiteDB){
		if(idSQLiteDB!=null)
			if(idSQLiteDB.isOpen()){
				SqlLiteZen2Go.closeDB(idSQLiteDB);
			}
	}
	/**
	 * Read list of Backhome Location
	 */
	public List<BackhomeLocation> readListOfLocation(){
		List<BackhomeLocation> listOfLocation = new ArrayList<BackhomeLocation>();
		String[] columns = { BaseColumns._ID, //0
				"latitude",//1
				"longitude", //2
		};

		SQLiteDatabase idSQLiteDB=null;
		try{
			idSQLiteDB = openDB();

			// No selection arguments, so every location row is returned; an empty table yields an
			// empty list.
			Cursor cursor = idSQLiteDB.query("LocationOnStart", columns, null, null, null, null, null);

			// The do-while reads before it tests, so an empty cursor must be skipped here rather
			// than read at position zero.
			if(cursor.getCount()>0){


				cursor.moveToFirst();
				do{
					BackhomeLocation backhomeLocation = new BackhomeLocation();
					//Read Location in the location
					backhomeLocation.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
					backhomeLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
					backhomeLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));

					//Read the contact for this location
					Set<BackhomeLocationContact> contactPhoneNumberList = new HashSet<BackhomeLocation.BackhomeLocationContact>();
					String[] columnsPhone = { BaseColumns._ID, //0
							"idLocationStart",//1
							"phoneNumber", //2
							"contactName",

					};
					String[] where = {String.valueOf(backhomeLocation.getId())};

					// Selects only the contacts whose idLocationStart equals this location's id,
					// passed as a bound argument.
					Cursor cursorPhone = idSQLiteDB.query("PhoneNumber", columnsPhone, "idLocationStart" +"=?", where, null, null, null);
					if(cursorPhone.getCount()>0){
						cursorPhone.moveToFirst();
						do{
							String contactPhoneNumber = cursorPhone.getString(
									cursorPhone.getColumnIndex("phoneNumber"));
							String contactName = cursorPhone.getString(
									cursorPhone.getColumnIndex("contactName"));
							contactPhoneNumberList.add(new BackhomeLocationContact(contactPhoneNumber, contactName));

						}while(cursorPhone.moveToNext());
					}
					cursorPhone.close();
					backhomeLocation.setSetOfBackHomeLocationContact(contactPhoneNumberList);
					listOfLocation.add(backhomeLocation);

				}while(cursor.moveToNext());


			}
			cursor.close();
		}finally{
			closeDB(idSQLiteDB);
		}
		return listOfLocation;
	}

	public void addOrUpdateLocation(BackhomeLocation backhomeLocation){
		ContentValues cv = new ContentValues();
		cv.put("latitude", backhomeLocation.getLatitude());
		cv.put("longitude", backhomeLocation.getLongitude());
		SQLiteDatabase idSQLiteDB=null;
		try{
			idSQLiteDB = openDB();
			// A null id marks a location never saved; insert returns the new row id, which is
			// narrowed to int and stored back on the object.
			if(backhomeLocation.getId()==null){
				//new 
				long idCreated = idSQLiteDB.insert("LocationOnStart", null, cv);
				backhomeLocation.setId(new Integer((int)idCreated));
			}else{
				//update
				String[] where = {String.valueOf(backhomeLocation.getId())};
				// update returns the number of rows changed; zero means no row has this id, so the
				// location is inserted again with a new id, for example 7 becoming 12, and its
				// contacts are then written under 12.
				if(idSQLiteDB.update("LocationOnStart", cv, BaseColumns._ID + "=?", where)==0){
					long idCreated = idSQLiteDB.insert("LocationOnStart", null, cv);
					backhomeLocation.setId(new Integer((int)idCreated));
				}
			}
			//Replace the contacts for this location
			String[] where = {String.valueOf(backhomeLocation.getId())};
			// Deleting before reinserting makes the stored contacts match the object's set
			// exactly; an empty set leaves the location with none.
			idSQLiteDB.delete("PhoneNumber", "idLocationStart" + "=?", where);
			for(BackhomeLocationContact locationContact : backhomeLocation.getSetOfBackHomeLocationContact()){
				ContentValues cv2 = new ContentValues();
				cv2.put("idLocationStart", backhomeLocation.getId());
				cv2.put("phoneNumber", locationContact.getPhoneNumber());
				cv2.put("contactName", locationContact.getContactName());
				idSQLiteDB.insert("PhoneNumber", null, cv2);
			}



		}finally{
			closeDB(idSQLiteDB);
		}
	}

	public void deleteLocation(BackhomeLocation backhomeLocation){
		SQLiteDatabase idSQLiteDB=null;
		try{
			String[] where = {String.valueOf(backhomeLocation.getId())};
			idSQLiteDB = openDB();
			// The location row and its contacts are removed by the same id, with no transaction
			// around the two deletes.
			idSQLiteDB.delete("LocationOnStart", BaseColumns._ID + "=?", where);
			String[] where2 = {String.valueOf(backhomeLocation.getId())};
			idSQLiteDB.delete("PhoneNumber", "idLocationStart" + "=?", where2);
		}finally{
			closeDB(idSQLiteDB);
		}
	}
}
