/*
 * Checks rules kept by Util and the DAOs without an app host: phone number validation, the one-row
 * user table and the default destination. setUp resets the static instances, so each test's DAOs
 * work on a fresh database helper. The user table is counted with a raw query on the same database
 * the DAOs use.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.fenretro.bean.SimpleGeofence;
import com.fenretro.bean.User;
import com.fenretro.dao.DaoSimpleGeofence;
import com.fenretro.dao.DaoUser;
import com.fenretro.database.SqlLiteZen2Go;
import com.fenretro.util.ApplicationContextProvider;
import com.fenretro.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that registration and destinations rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() throws Exception {
		// Clears the database helper's static instance, among others, so this test's DAOs open the
		// database again for this test's application.
		TestSupport.resetStatics();
	}

	@Test
	public void phoneNumbersAreNineToFifteenDigitsPlusOrDashes() {
		assertTrue(Util.isPhoneValid("0698765432"));
		assertTrue(Util.isPhoneValid("+33698765432"));
		assertTrue(Util.isPhoneValid("06-98-76-54-32"));
		// Eight digits is one short of nine.
		assertFalse(Util.isPhoneValid("12345678"));
		// Sixteen digits is one over fifteen.
		assertFalse(Util.isPhoneValid("0698765432123456"));
		// Spaces fail, unlike the dashes accepted above.
		assertFalse(Util.isPhoneValid("06 98 76 54 32"));
		assertFalse(Util.isPhoneValid("06987654ab"));
		assertFalse(Util.isPhoneValid(""));
	}

	/**
	 * Registration id and key are derived from the phone, so two users built with different
	 * numbers differ in every stored field.
	 */
	private static User user(String phone, String nickname) {
		User user = new User();
		user.setPhoneNumber(phone);
		user.setNickName(nickname);
		user.setRegistrationId("reg-" + phone);
		user.setAuthenticationKey("key-" + phone);
		user.setReceiveNotif(true);
		user.setNotiFyWhenNoBattery(false);
		return user;
	}

	private static int userRows() {
		// Counts rows directly, because getUser returns a single user whatever the row count.
		Cursor cursor = SqlLiteZen2Go.openDB(ApplicationContextProvider.getContext()).rawQuery("select _id from User", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void theDatabaseKeepsOneUser() {
		DaoUser dao = DaoUser.getDaoUser();
		assertNull(dao.getUser());
		dao.saveUser(user("0611111111", "Alice"));
		User stored = dao.getUser();
		stored.setNickName("Alicia");
		dao.saveUser(stored);
		assertEquals(1, userRows());
		assertEquals("Alicia", dao.getUser().getNickName());
		// A new registration replaces the user that was there.
		dao.saveUser(user("0698765432", "Bob"));
		assertEquals(1, userRows());
		assertEquals("0698765432", dao.getUser().getPhoneNumber());
	}

	@Test
	public void oneDestinationIsTheDefault() {
		DaoSimpleGeofence dao = DaoSimpleGeofence.getDaoSimpleGeofence(ApplicationContextProvider.getContext());
		SimpleGeofence home = AppHost.saveDestination("Home", 48.85, 2.35);
		SimpleGeofence work = AppHost.saveDestination("Work", 48.86, 2.34);
		// No default until one is set, and the index is -1 meanwhile.
		assertNull(dao.getDefaultSimpleGeofence());
		assertEquals(-1, Util.getDefaultDestinationIndex(ApplicationContextProvider.getContext()));
		dao.setDefaultSimpleGeofence(work);
		assertEquals("Work", dao.getDefaultSimpleGeofence().getAddressName());
		assertTrue(dao.isDefaultGeofence(work));
		assertFalse(dao.isDefaultGeofence(home));
		// The index follows insertion order: Home 0, Work 1.
		assertEquals(1, Util.getDefaultDestinationIndex(ApplicationContextProvider.getContext()));
		dao.setDefaultSimpleGeofence(home);
		assertEquals(0, Util.getDefaultDestinationIndex(ApplicationContextProvider.getContext()));
		// A new destination gets the radius, expiry and transition a geofence needs.
		SimpleGeofence stored = dao.getSimpleGeofence().get(0);
		// The stored radius is 150, and the geofence's request id is the destination's id as text.
		assertEquals(150, stored.getRadius(), 0);
		assertEquals(String.valueOf(home.getId()), stored.toGeofence().getRequestId());
	}
}
