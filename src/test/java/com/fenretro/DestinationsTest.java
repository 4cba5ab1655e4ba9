/*
 * Tests DestinationActivity against a SharedGeocoder shadow that setUp clears and seeds with two
 * London places. The helpers open the screen with caller and mode extras and answer Dexter's
 * permission activity. Other helpers search by typing and pressing find, tap the map with a
 * down-then-up pair, and read the stored geofences. The tests cover suggestions, map taps, the
 * my-location button, skipping from registration, light mode returning 90, generic names and
 * duplicates.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.fenretro.bean.SimpleGeofence;
import com.fenretro.dao.DaoSimpleGeofence;
import com.google.android.gms.maps.MapView;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 4: destinations searched, tapped on the map or taken from the position, and managed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharedGeocoder.class)
public class DestinationsTest {

	/**
	 * The form a found place takes in the address field: first address line, locality and country
	 * joined by ", ".
	 */
	static final String DOWNING_STREET = "10 Downing Street, London, United Kingdom";
	static final String WHITEHALL = "70 Whitehall, London, United Kingdom";

	private AppHost host;
	private DestinationActivity screen;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// The place list is static, so without clearing it a place added by one test, such as
		// Parliament Square, would carry into the next.
		SharedGeocoder.places.clear();
		// Both places share a latitude; Whitehall lies 0.0043 degrees of longitude east of Downing
		// Street.
		SharedGeocoder.addPlace("10 Downing Street", "London SW1A 2AA", "London", "United Kingdom", 51.5034, -0.1276);
		SharedGeocoder.addPlace("70 Whitehall", "London SW1A 2AS", "London", "United Kingdom", 51.5034, -0.1233);
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	/** Opens the destinations screen as the caller would, answering its location permission request. */
	private DestinationActivity open(String caller, String mode) throws Exception {
		Intent intent = new Intent(host.app, DestinationActivity.class);
		intent.putExtra(host.app.getString(R.string.extra_calling_activity), caller);
		intent.putExtra(host.app.getString(R.string.extra_destination_activity_mode), mode);
		screen = host.launch(DestinationActivity.class, intent);
		// Answers the location permission request that opening the screen starts.
		host.launchStarted(DexterActivity.class);
		return screen;
	}

	private ClearableEditText address() {
		return (ClearableEditText) screen.findViewById(R.id.textView_current_destination);
	}

	private void waitForAddress(final String expected) throws Exception {
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return address().getText().toString().equals(expected);
			}
		});
	}

	private void search(String text) throws Exception {
		address().setText(text);
		screen.findViewById(R.id.button_find_destination).performClick();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		// Idling runs work the click posted before the test checks its effects.
		host.idle();
	}

	private List<SimpleGeofence> saved() {
		return DaoSimpleGeofence.getDaoSimpleGeofence(host.app).getSimpleGeofence();
	}

	/** A finger put down and lifted on the map, this far right of its centre. */
	private void tapMap(float dx) {
		MapView map = (MapView) screen.findViewById(R.id.map);
		// The map's centre, moved dx pixels to the right.
		float x = map.getWidth() / 2f + dx;
		float y = map.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down at the same point, so the map reads it as a tap.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void searchTapSaveSetDefaultAndDelete() throws Exception {
		open(null, null);
		// Typing suggests the addresses found.
		address().setText("10 down");
		final android.widget.AutoCompleteTextView typed = (android.widget.AutoCompleteTextView) address().getEditText();
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// "10 down" matches only Downing Street, so the suggestion list holds a single
				// entry.
				return typed.getAdapter().getCount() == 1;
			}
		});
		// A suggestion shows the first two address lines, unlike the saved name checked by
		// waitForAddress.
		assertEquals("10 Downing Street, London SW1A 2AA", typed.getAdapter().getItem(0));
		search("10 Downing Street, London SW1A 2AA");
		waitForAddress(DOWNING_STREET);
		click(R.id.button_dest_save);
		assertEquals(screen.getString(R.string.destination_added), ShadowToast.getTextOfLatestToast());
		assertEquals(51.5034, saved().get(0).getLatitude(), 1e-6);

		// 100 pixels right of Downing Street, at zoom 15, is Whitehall.
		tapMap(100);
		// The map is centred on the found address, so the 100-pixel offset lands on Whitehall.
		waitForAddress(WHITEHALL);
		click(R.id.button_dest_save);
		assertEquals(2, saved().size());
		// The wider 1e-4 tolerance allows for the longitude being derived from a pixel position.
		assertEquals(-0.1233, saved().get(1).getLongitude(), 1e-4);

		Spinner spinner = (Spinner) screen.findViewById(R.id.addressDropDown);
		// The dropdown shows the destination saved last.
		assertEquals(WHITEHALL, spinner.getSelectedItem().toString());
		click(R.id.button_dest_default);
		assertEquals(WHITEHALL, DaoSimpleGeofence.getDaoSimpleGeofence(host.app).getDefaultSimpleGeofence().getAddressName());
		// This button removes the selected destination, Whitehall, leaving Downing Street as the
		// only one.
		click(R.id.button_benotified);
		assertEquals(1, saved().size());
		assertEquals(DOWNING_STREET, saved().get(0).getAddressName());
		assertNull("the default went with it", DaoSimpleGeofence.getDaoSimpleGeofence(host.app).getDefaultSimpleGeofence());
	}

	@Test
	public void myLocationButtonShowsWhereTheUserIs() throws Exception {
		// The device position is set before opening, so the my-location button has a place to
		// show.
		host.moveTo(51.5034, -0.1233);
		open(null, null);
		ArrayList<View> found = new ArrayList<View>();
		// The my-location button is found by its content description inside the map view.
		screen.findViewById(R.id.map).findViewsWithText(found, "My Location", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		View myLocation = found.get(0);
		assertEquals(View.VISIBLE, myLocation.getVisibility());
		myLocation.performClick();
		waitForAddress(WHITEHALL);
		click(R.id.button_dest_save);
		assertEquals(-0.1233, saved().get(0).getLongitude(), 1e-6);
	}

	@Test
	public void openedFromRegistrationItCanBeSkipped() throws Exception {
		// Opened with "MainActivity" as caller, the screen hides the destination layout and offers
		// skip instead.
		open("MainActivity", null);
		assertEquals(View.GONE, screen.findViewById(R.id.LayoutDestination).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_skip).getVisibility());
		click(R.id.button_skip);
		assertTrue(screen.isFinishing());
		assertTrue(saved().isEmpty());
	}

	@Test
	public void inLightModeFromTheNotifyScreenItAnswers90() throws Exception {
		// A stored user is needed for the notify screen to open.
		host.storeUser("reg-bob", "0698765432", "Bob");
		NotifyActivity notify = host.launch(NotifyActivity.class, new Intent(host.app, NotifyActivity.class));
		// With no destination yet, touching the destination list opens this screen in light mode.
		Spinner destinations = (Spinner) notify.findViewById(R.id.addressDropDown);
		long now = SystemClock.uptimeMillis();
		destinations.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		destinations.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// The request the notify screen started for a result is launched by hand, so its extras
		// put the screen in light mode.
		Intent request = shadowOf(notify).getNextStartedActivityForResult().intent;
		screen = host.launch(DestinationActivity.class, request);
		host.launchStarted(DexterActivity.class);

		search("10 Downing Street");
		waitForAddress(DOWNING_STREET);
		click(R.id.button_dest_save);
		assertTrue(screen.isFinishing());
		// In light mode a save finishes the screen with result code 90 and returns the id of the
		// saved destination, 0 here.
		assertEquals(90, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(0, result.getLongExtra("com.fenretro.notify.defaultLocationId", -1));
		// Delivering the result makes the notify screen select the new destination.
		host.returnTo(notify, request, 90, result);
		assertEquals(DOWNING_STREET, destinations.getSelectedItem().toString());
	}

	@Test
	public void destinationsWithoutAnAddressGetGenericNames() throws Exception {
		open(null, null);
		// Saving before any address is found only warns and stores nothing.
		click(R.id.button_dest_save);
		assertEquals(screen.getString(R.string.text_destination_address_needed), ShadowToast.getTextOfLatestToast());
		assertTrue(saved().isEmpty());
		// Far from any known place: the map tap finds no address, and each save gets the next name.
		tapMap(0);
		waitForAddress(screen.getString(R.string.no_address_found));
		click(R.id.button_dest_save);
		// The first nameless save warns and names the destination "My destination 1".
		assertEquals(screen.getString(R.string.txt_invalid_address_prefix) + " 'My destination 1'", ShadowToast.getTextOfLatestToast());
		// A second tap elsewhere also finds no address, so its save takes the next number.
		tapMap(-50);
		waitForAddress(screen.getString(R.string.no_address_found));
		click(R.id.button_dest_save);
		assertEquals("My destination 1", saved().get(0).getAddressName());
		assertEquals("My destination 2", saved().get(1).getAddressName());
	}

	@Test
	public void aTypedAddressIsSavedOnceFoundWithItsOnlyLine() throws Exception {
		// A place with only one address line, added straight to the static list; setUp clears it
		// for the next test.
		android.location.Address square = new android.location.Address(java.util.Locale.getDefault());
		square.setAddressLine(0, "1 Parliament Square");
		square.setLocality("London");
		square.setCountryName("United Kingdom");
		square.setLatitude(51.5010);
		square.setLongitude(-0.1270);
		SharedGeocoder.places.add(square);
		open(null, null);
		address().setText("1 Parliament Square");
		// Typing the address without searching is not enough to save it.
		click(R.id.button_dest_save);
		assertEquals(screen.getString(R.string.text_destination_address_needed), ShadowToast.getTextOfLatestToast());
		assertTrue(saved().isEmpty());
		search("1 Parliament Square");
		// With one address line the name is that line, the locality and the country.
		waitForAddress("1 Parliament Square, London, United Kingdom");
		click(R.id.button_dest_save);
		assertEquals("1 Parliament Square, London, United Kingdom", saved().get(0).getAddressName());
	}

	@Test
	public void anAddressIsSavedOnce() throws Exception {
		open(null, null);
		search("10 Downing Street");
		waitForAddress(DOWNING_STREET);
		click(R.id.button_dest_save);
		search("10 Downing Street");
		waitForAddress(DOWNING_STREET);
		click(R.id.button_dest_save);
		// The second save of the same address warns and leaves a single stored destination.
		assertEquals(screen.getString(R.string.destination_already_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved().size());
	}
}
