/*
 * Checks that opening the app's database through SqlLiteZen2Go creates every table named in
 * Zen2GoDBContract and seeds the Message table with exactly two rows. The first seeded row is
 * default, chosen and internal at once. The second is an empty message with all three flags at
 * zero. TestSupport.resetStatics runs before the test.
 */
package com.fenretro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenretro.TestSupport;
import com.fenretro.util.ApplicationContextProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SqlLiteOpenHelperTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
	}

	@Test
	public void createsTablesAndSeedsTheDefaultAndPersonalMessages() {
		SQLiteDatabase db = SqlLiteZen2Go.openDB(ApplicationContextProvider.getContext());

		Set<String> tables = new HashSet<String>();
		// Filtering sqlite_master on type 'table' leaves out indexes and views; containsAll still
		// passes when extra tables exist, such as the android_metadata table Android adds.
		Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table'", null);
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList(
				Zen2GoDBContract.UserDBEntry.TABLE_NAME, Zen2GoDBContract.SimpleGeofenceDBEntry.TABLE_NAME,
				Zen2GoDBContract.MessageDBEntry.TABLE_NAME, Zen2GoDBContract.ContactDBEntry.TABLE_NAME, Zen2GoDBContract.ContactPhoneNumberDBEntry.TABLE_NAME,
				Zen2GoDBContract.LocationOnStartDBEntry.TABLE_NAME, Zen2GoDBContract.PhoneNumberForLocationDBEntry.TABLE_NAME)));

		// Ordering by _id puts the rows in insertion order, so the first row is the one seeded
		// first.
		cursor = db.rawQuery("select message, is_default, is_choosen, is_internal from Message order by _id", null);
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(1, cursor.getInt(1));
		assertEquals(1, cursor.getInt(2));
		assertEquals(1, cursor.getInt(3));
		cursor.moveToNext();
		assertEquals("", cursor.getString(0));
		// One assertion covers all three flags: each is 0 or 1, so a single 1 would make the sum
		// nonzero.
		assertEquals(0, cursor.getInt(1) + cursor.getInt(2) + cursor.getInt(3));
		cursor.close();
	}
}
