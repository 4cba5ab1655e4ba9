package com.fenretro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SqlLiteZen2Go {

	//The name and version 
	public static final String DB_NAME = "DBZen2Go";
	/**
	 * Passed to the helper as its schema version. Raising it calls onUpgrade, which is empty here.
	 */
	public static final Integer DB_VERSION = 40;
	
	/**
	 * Get the Writable database
	 * 
	 * A single shared instance of the database is used
	 * 
	 * @param contexte 
	 * @return the database that you can write in
	 */
	public static SQLiteDatabase openDB(Context contexte){
		// Every call returns the connection of the same shared helper; the context argument is not
		// used.
		SqlLiteOpenHelper mySQLiteOpenHelper = SqlLiteOpenHelper.getInstance();
		SQLiteDatabase idSQLiteDB = mySQLiteOpenHelper.getWritableDatabase();
		return idSQLiteDB;
	}
	
	public static SQLiteDatabase openReadableDB(Context contexte){
		SqlLiteOpenHelper mySQLiteOpenHelper = SqlLiteOpenHelper.getInstance();
		SQLiteDatabase idSQLiteDB = mySQLiteOpenHelper.getReadableDatabase();
		return idSQLiteDB;
	}
	
	

	//Caution, never close a database with a single instance of database

	public static void closeDB(SQLiteDatabase idSQLiteDB){
	}
}
