/*
 * Tests the rules for starting and ending a travel through TravelHost, which registers the user,
 * puts Bob (who has the app) and Carol in the contacts, saves the destination "Home" and places
 * the device at the start point. The cases cover what Here we go requires, the answer to an
 * accepted request, the arrival message sent from the geofence service, ending a travel by
 * removing its last contact, the start location history and its use to preselect contacts, and the
 * ordering of the picker by how often contacts were told. Each test builds its own host, stopped
 * afterwards.
 */
package com.fenretro.travel;

import static com.fenretro.travel.TravelHost.BOB;
import static com.fenretro.travel.TravelHost.START_LAT;
import static com.fenretro.travel.TravelHost.START_LON;
import static com.fenretro.travel.TravelHost.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.Menu;
import android.widget.CheckBox;

import com.fenretro.EndOfTravelActivity;
import com.fenretro.MainActivity;
import com.fenretro.NotifyActivity;
import com.fenretro.R;
import com.fenretro.TravelStatusActivity;
import com.fenretro.bean.BackhomeLocation;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.bean.Message;
import com.fenretro.dao.DaoBackhomeLocation;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoMessage;
import com.fenretro.dao.DaoSettings;
import com.fenretro.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The rules that starting and ending a travel rest on. */
@RunWith(RobolectricTestRunner.class)
public class TravelRulesTest {

	private TravelHost host;

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	/**
	 * Builds a saved start point at START_LON and the given latitude; its contact set is never
	 * null and stays empty when number is null.
	 */
	private static BackhomeLocation startLocation(double latitude, String number, String name) {
		BackhomeLocation location = new BackhomeLocation();
		location.setLatitude(latitude);
		location.setLongitude(START_LON);
		location.setSetOfBackHomeLocationContact(new HashSet<BackhomeLocation.BackhomeLocationContact>());
		if (number != null) {
			location.getSetOfBackHomeLocationContact().add(new BackhomeLocation.BackhomeLocationContact(number, name));
		}
		return location;
	}

	@Test
	public void hereWeGoNeedsAContactHighAccuracyAndAnswerToTheWifiPrompt() throws Exception {
		host = new TravelHost();
		DaoSettings.getDaoSettings(host.app).setUseTravelNotification(false);
		NotifyActivity notify = host.openNotify();
		notify.findViewById(R.id.buttonHereWeGo).performClick();
		// With no contact chosen, Here we go only shows this toast.
		assertEquals(notify.getString(R.string.no_contact_msg), ShadowToast.getTextOfLatestToast());

		host.tapContact(notify, R.id.listViewLeft, "Bob");
		// With the network provider off there is no high accuracy positioning, so a dialog shows;
		// declining it opens no activity.
		host.setNetworkLocation(false);
		notify.findViewById(R.id.buttonHereWeGo).performClick();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(gps.isShowing());
		gps.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(host.app).peekNextStartedActivity());

		host.setNetworkLocation(true);
		((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		notify.findViewById(R.id.buttonHereWeGo).performClick();
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wifi != gps && wifi.isShowing());
		wifi.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.idle();
		host.grantAsked();
		assertTrue(host.launchNext() instanceof TravelStatusActivity);
		// The setting turned off at the start of the test means notification 10 is never posted.
		assertNull("travel notifications are off", host.notification(10));
	}

	@Test
	public void aTravelStartsFromTheNotifyScreenAfterARotation() throws Exception {
		host = new TravelHost();
		// recreate rebuilds the screen as a rotation does; picking a contact and starting must
		// still work on the new instance.
		NotifyActivity notify = host.recreate(host.openNotify());
		host.tapContact(notify, R.id.listViewLeft, "Bob");
		host.hereWeGo(notify);
		assertTrue(host.launchNext() instanceof TravelStatusActivity);
	}

	@Test
	public void anAcceptedRequestIsAnsweredYesWhenTheTravelStarts() throws Exception {
		host = new TravelHost();
		ContactPhoneNumber requester = DaoContact.getDaoContact(host.app).getContactPhoneNumberByPhoneNumber(BOB);
		// Opening the screen with CurrentContactsToNotify puts that contact in the right list
		// before any tap.
		NotifyActivity notify = host.launch(NotifyActivity.class,
				new Intent(host.app, NotifyActivity.class).putExtra("CurrentContactsToNotify", requester));
		assertEquals(Collections.singletonList("Bob"), names(notify, R.id.listViewRight));
		host.hereWeGo(notify);
		assertTrue(host.launchNext() instanceof TravelStatusActivity);
		List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();
		// waitFor repeats until addAll returns true, that is until a push for Bob has arrived;
		// MessageFactoryTest maps type 3 to the arrival response, here authorized.
		host.waitFor(() -> pushes.addAll(host.server.takePushes("reg-bob")));
		assertEquals("3", pushes.get(0).get("messageType"));
		assertEquals("true", pushes.get(0).get("response"));
	}

	@Test
	public void wellArrivedSendsTheChosenPersonalisedMessage() throws Exception {
		host = new TravelHost();
		DaoMessage daoMessage = DaoMessage.getDaoMessage(host.app);
		// The personal message is edited and made the chosen one before the screen opens, which is
		// what enables and checks the custom message box.
		Message mine = daoMessage.readPersonalizedMessage();
		mine.setMessage("Home, safe and sound");
		daoMessage.updateMessage(mine);
		daoMessage.setChoosenMessage(mine);
		NotifyActivity notify = host.openNotify();
		CheckBox custom = (CheckBox) notify.findViewById(R.id.checkbox_use_custom_message);
		assertTrue(custom.isEnabled() && custom.isChecked());
		host.tapContact(notify, R.id.listViewLeft, "Bob");
		host.pick(notify, 1);
		host.hereWeGo(notify);
		// The geofence service sends the arrival push carrying the chosen message text to Bob.
		host.runNextService();
		assertEquals("Home, safe and sound", host.server.takePushes("reg-bob").get(0).get("message"));

		EndOfTravelActivity end = (EndOfTravelActivity) host.launchNext();
		Menu menu = new RoboMenu(end);
		end.onCreateOptionsMenu(menu);
		// The call action shows because the travel had a contact, unlike in EndOfTravelRulesTest.
		assertTrue(menu.findItem(R.id.action_call).isVisible());
		// Without an activity registered for ACTION_CALL the call intent could not resolve; with
		// one, the started intent carries Bob's tel: URI.
		host.installAppFor(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + BOB)));
		end.onOptionsItemSelected(menu.findItem(R.id.action_call));
		assertEquals("tel:" + BOB, shadowOf(host.app).getNextStartedActivity().getDataString());
	}

	@Test
	public void wellArrivedDuringATravelEndsItAndTellsAtOnce() throws Exception {
		host = new TravelHost();
		NotifyActivity notify = host.openNotify();
		host.tapContact(notify, R.id.listViewLeft, "Bob");
		host.hereWeGo(notify);
		host.launchNext();
		// A second notify screen opened while the travel runs; starting it again with entry 1 ends
		// the travel when the service runs.
		NotifyActivity again = host.openNotify();
		host.pick(again, 1);
		host.hereWeGo(again);
		host.runNextService();
		// Bob is told exactly once, the current travel is cleared, no notification 10 remains and
		// the end screen follows.
		assertEquals(1, host.server.takePushes("reg-bob").size());
		assertNull(Util.getCurrentTravel(host.app));
		assertNull(host.notification(10));
		assertTrue(host.launchNext() instanceof EndOfTravelActivity);
	}

	@Test
	public void removingTheLastContactEndsTheTravel() throws Exception {
		host = new TravelHost();
		NotifyActivity notify = host.openNotify();
		host.tapContact(notify, R.id.listViewLeft, "Bob");
		host.hereWeGo(notify);
		// The status screen is built from the intent that Here we go started; getView(0) builds
		// the row of its only contact, whose remove button ends the travel.
		ActivityController<TravelStatusActivity> status = Robolectric.buildActivity(TravelStatusActivity.class,
				shadowOf(host.app).getNextStartedActivity()).setup();
		android.widget.ListView contacts = (android.widget.ListView) status.get().findViewById(R.id.listViewContactsToNotify);
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.remove_contact_to_notify).performClick();
		host.idle();
		assertNull(Util.getCurrentTravel(host.app));
		assertEquals(host.app.getString(R.string.travel_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		// Pausing and stopping the status screen must not bring notification 10 back.
		status.pause().stop();
		assertNull(host.notification(10));
		// Reaching the destination afterwards starts no service, which shows the geofence went
		// with the travel.
		host.moveTo(TravelHost.HOME_LAT, TravelHost.HOME_LON);
		assertNull("the destination's geofence is removed", shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void startLocationHistoryKeepsTheTwentyLatest() throws Exception {
		host = new TravelHost();
		DaoBackhomeLocation dao = DaoBackhomeLocation.getDaoBackhomeLocation(host.app);
		// Twenty saved start points, each 0.01 degree further north, fill the history before the
		// travel starts.
		for (int i = 1; i <= 20; i++) {
			dao.addOrUpdateLocation(startLocation(START_LAT + i * 0.01, null, null));
		}
		int oldest = dao.readListOfLocation().get(0).getId();
		NotifyActivity notify = host.openNotify();
		host.tapContact(notify, R.id.listViewLeft, "Bob");
		host.hereWeGo(notify);
		// Starting the travel adds the current position: the list stays at 20, the oldest id is
		// gone and the new start point is last.
		List<BackhomeLocation> kept = dao.readListOfLocation();
		assertEquals(20, kept.size());
		assertTrue(kept.get(0).getId() > oldest);
		assertEquals(START_LAT, kept.get(19).getLatitude(), 1e-9);
	}

	@Test
	public void theNearestStartLocationWithin300mPreselectsItsContacts() throws Exception {
		host = new TravelHost();
		DaoBackhomeLocation dao = DaoBackhomeLocation.getDaoBackhomeLocation(host.app);
		dao.addOrUpdateLocation(startLocation(START_LAT, TravelHost.CAROL, "Carol"));
		// Both saved points lie within 300 m of the first position tried, yet only the nearest
		// one's contacts are preselected.
		dao.addOrUpdateLocation(startLocation(START_LAT + 0.0027, BOB, "Bob"));
		// about 200 m from Carol's start, 100 m from Bob's
		assertEquals(Collections.singletonList("Bob"), names(host.openNotify(START_LAT + 0.0018, START_LON), R.id.listViewRight));
		// about 400 m from the nearest
		assertEquals(Collections.emptyList(), names(host.openNotify(START_LAT - 0.0036, START_LON), R.id.listViewRight));
	}

	@Test
	public void theTenMostToldContactsComeFirstThenTheOthersByName() throws Exception {
		// Other contact i gets the number 07000000 followed by 10 + i, so D00 has ...10 and D10
		// has ...20.
		String[] others = { "D00", "D01", "D02", "D03", "D04", "D05", "D06", "D07", "D08", "D09", "D10" };
		host = new TravelHost(others);
		DaoContact daoContact = DaoContact.getDaoContact(host.app);
		for (int i = 0; i < others.length; i++) {
			ContactPhoneNumber number = new ContactPhoneNumber();
			number.setPhoneNumber("07000000" + (10 + i));
			// The loop runs i + 1 times, so D00 is told once and D10 eleven times.
			for (int times = 0; times <= i; times++) {
				daoContact.updateHistoryWithNewContactsToNotify(Collections.singletonList(number));
			}
		}
		// The ten most told come first by decreasing count; D00, told least, falls past the
		// section marker "-" and joins Bob and Carol in name order.
		assertEquals(Arrays.asList("D10", "D09", "D08", "D07", "D06", "D05", "D04", "D03", "D02", "D01", "-",
				"Bob", "Carol", "D00"), names(host.openNotify(), R.id.listViewLeft));
	}
}
