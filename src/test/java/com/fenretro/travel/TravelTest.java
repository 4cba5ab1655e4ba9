/*
 * Drives the app under Robolectric through a TravelHost that opens screens, taps contacts, types,
 * moves the device and runs queued services, then checks the screens, the stored travel, the
 * notifications, the pushes taken from the host's server and the last SMS sent. Each test gets a
 * new host in setUp and stops it in tearDown. The first test starts a travel to Home with one
 * contact and a typed number, then arrives there. The second removes a contact on the status
 * screen and stops the travel. The third arrives while the push server refuses, then retries from
 * the end screen.
 */
package com.fenretro.travel;

import static com.fenretro.travel.TravelHost.BOB;
import static com.fenretro.travel.TravelHost.CAROL;
import static com.fenretro.travel.TravelHost.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenretro.DestinationActivity;
import com.fenretro.EndOfTravelActivity;
import com.fenretro.MainActivity;
import com.fenretro.NotifyActivity;
import com.fenretro.R;
import com.fenretro.TravelStatusActivity;
import com.fenretro.bean.BackhomeLocation;
import com.fenretro.dao.DaoBackhomeLocation;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoUser;
import com.fenretro.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs 5 to 8: a travel started on the notify screen, its status, the arrival, the end of travel. */
@RunWith(RobolectricTestRunner.class)
public class TravelTest {

	private TravelHost host;

	@Before
	public void setUp() throws Exception {
		host = new TravelHost();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void travelStartedOnTheNotifyScreenEndsAtTheDestination() throws Exception {
		NotifyActivity notify = host.openNotify();
		Spinner destinations = (Spinner) notify.findViewById(R.id.addressDropDown);
		// The spinner has three entries: the saved address "Home", which is selected, then the
		// imhere entry, then the add_destination entry.
		assertEquals(3, destinations.getCount());
		assertEquals("Home", destinations.getSelectedItem());
		assertEquals(notify.getString(R.string.imhere), destinations.getItemAtPosition(1));
		assertEquals(notify.getString(R.string.add_destination), destinations.getItemAtPosition(2));
		// Picking the last entry starts DestinationActivity. Picking 0 afterwards puts the
		// destination back to Home before the travel starts.
		host.pick(notify, 2);
		assertEquals(DestinationActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		host.pick(notify, 0);

		host.type(notify, "car");
		// waitFor polls until typing "car" has filtered the left list down to Carol alone.
		host.waitFor(() -> names(notify, R.id.listViewLeft).equals(Collections.singletonList("Carol")));
		host.tapContact(notify, R.id.listViewLeft, "Carol");
		// Tapping Carol in the right list takes her back out, so the right list ends with only the
		// typed number and Bob. The number, added last, is listed first.
		host.tapContact(notify, R.id.listViewRight, "Carol");
		host.tapContact(notify, R.id.listViewLeft, "Bob");
		host.addNumber(notify, "0633333333");
		assertEquals(Arrays.asList("0633333333", "Bob"), names(notify, R.id.listViewRight));

		host.hereWeGo(notify);
		TravelStatusActivity status = (TravelStatusActivity) host.launchNext();
		assertEquals("Home", ((TextView) status.findViewById(R.id.textViewTravelDestination)).getText().toString());
		assertEquals("Home", Util.getCurrentTravel(host.app).getAddressName());
		assertNotNull(host.notification(10));
		// One start location is stored, and only Bob is among its contacts: Carol was removed and
		// the typed number is not there.
		List<BackhomeLocation> starts = DaoBackhomeLocation.getDaoBackhomeLocation(host.app).readListOfLocation();
		assertEquals(1, starts.size());
		assertEquals(Collections.singleton(new BackhomeLocation.BackhomeLocationContact(BOB, "Bob")),
				starts.get(0).getSetOfBackHomeLocationContact());

		// Moves the device 0.0005 degrees of longitude off the home point. The next service run
		// counts this as arriving.
		host.moveTo(TravelHost.HOME_LAT, TravelHost.HOME_LON + 0.0005);
		host.runNextService();
		// Bob is told by a push to his registration id, and the typed number by SMS, both with the
		// same text.
		List<Map<String, String>> pushes = host.server.takePushes("reg-bob");
		assertEquals(1, pushes.size());
		assertEquals("Me has arrived safely.", pushes.get(0).get("message"));
		assertEquals("0633333333", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Me has arrived safely.", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// Arriving clears the current travel and notification 10, and posts the arrival
		// notification with id user id × 100 + 5. For user id 3 that id is 305.
		assertNull(Util.getCurrentTravel(host.app));
		assertNull(host.notification(10));
		assertNotNull(host.notification(DaoUser.getDaoUser().getUser().getId() * 100 + 5));

		EndOfTravelActivity end = (EndOfTravelActivity) host.launchNext();
		ListView told = (ListView) end.findViewById(R.id.listView1);
		// The end screen lists both contacts in the right-list order, and shows no retry button
		// because no notice failed.
		assertEquals(2, told.getAdapter().getCount());
		assertEquals("0633333333", told.getAdapter().getItem(0));
		assertEquals("Bob", told.getAdapter().getItem(1));
		assertEquals(View.GONE, end.findViewById(R.id.buttonRetry).getVisibility());
	}

	@Test
	public void travelStatusRemovesAContactThenStopsTheTravel() throws Exception {
		NotifyActivity notify = host.openNotify();
		host.tapContact(notify, R.id.listViewLeft, "Bob");
		host.tapContact(notify, R.id.listViewLeft, "Carol");
		host.hereWeGo(notify);
		TravelStatusActivity status = (TravelStatusActivity) host.launchNext();
		ListView contacts = (ListView) status.findViewById(R.id.listViewContactsToNotify);
		assertEquals(2, contacts.getAdapter().getCount());

		// Builds row 0 straight from the adapter. Its remove button changes the stored list, which
		// then holds only Carol's number, and also shrinks the adapter.
		View bobRow = contacts.getAdapter().getView(0, null, contacts);
		assertEquals("Bob", ((TextView) bobRow.findViewById(R.id.text_contact_name)).getText().toString());
		bobRow.findViewById(R.id.remove_contact_to_notify).performClick();
		assertEquals(CAROL, Util.getPhoneNumbersFromContactList(
				DaoContact.getDaoContact(host.app).getPhoneNumberListToNotify()).toString());
		assertEquals(1, contacts.getAdapter().getCount());

		// Stopping asks for confirmation first. After the positive button, idle() runs the posted
		// work before the checks.
		status.findViewById(R.id.buttonStopTravel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		assertNull(Util.getCurrentTravel(host.app));
		assertNull(host.notification(10));
		assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		// Moving to Home after the stop starts no service, so no geofence for the destination is
		// left.
		host.moveTo(TravelHost.HOME_LAT, TravelHost.HOME_LON);
		assertNull("the destination's geofence is removed", shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void endOfTravelRetriesTheFailedContactsAndOffersSmsCallAndHome() throws Exception {
		NotifyActivity notify = host.openNotify();
		host.tapContact(notify, R.id.listViewLeft, "Bob");
		host.tapContact(notify, R.id.listViewLeft, "Carol");
		// Picking the imhere entry turns the start button into "well arrived", so this travel ends
		// at once and the next service run sends the notices.
		host.pick(notify, 1);
		assertEquals(notify.getString(R.string.wellarrived), ((Button) notify.findViewById(R.id.buttonHereWeGo)).getText());
		// With the server refusing, Bob's push fails, but Carol still gets her SMS.
		host.server.setRefusing(true);
		host.hereWeGo(notify);
		host.runNextService();
		assertEquals(CAROL, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		EndOfTravelActivity end = (EndOfTravelActivity) host.launchNext();
		View retry = end.findViewById(R.id.buttonRetry);
		TextView info = (TextView) end.findViewById(R.id.destinationTextView);
		assertEquals(View.VISIBLE, retry.getVisibility());
		// Quantity 2 selects the plural form of the error text for the two contacts. The duration
		// view is hidden for this instant travel.
		assertEquals(end.getResources().getQuantityString(R.plurals.eotContactNotifError, 2), info.getText().toString());
		assertEquals(View.GONE, end.findViewById(R.id.textViewDuration).getVisibility());

		// A retry while the server still refuses shows the all-contacts error toast and leaves the
		// retry button shown.
		retry.performClick();
		host.runNextService();
		assertEquals(end.getString(R.string.ticker_all_contacts_notification_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, retry.getVisibility());

		host.server.setRefusing(false);
		// Once the server accepts again, the retry pushes to Bob once, hides the retry button and
		// switches the text to the contact-info plural.
		retry.performClick();
		host.runNextService();
		assertEquals(1, host.server.takePushes("reg-bob").size());
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(end.getResources().getQuantityString(R.plurals.eotContactInfo, 2), info.getText().toString());

		Menu menu = new RoboMenu(end);
		end.onCreateOptionsMenu(menu);
		// The call action only makes sense for a single contact, so it is hidden with two.
		assertFalse("the call is for one contact", menu.findItem(R.id.action_call).isVisible());
		// Registers an app for this sms: URI, which joins both numbers with ';', so that the
		// write-SMS action finds an activity to start.
		host.installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + BOB + ";" + CAROL)));
		end.onOptionsItemSelected(menu.findItem(R.id.action_write_sms));
		assertEquals("sms:" + BOB + ";" + CAROL, shadowOf(host.app).getNextStartedActivity().getDataString());

		// The arrival notification id is user id × 100 + 5, as in the first test. For user id 7
		// that id is 705.
		int arrival = DaoUser.getDaoUser().getUser().getId() * 100 + 5;
		assertNotNull(host.notification(arrival));
		ViewGroup layout = (ViewGroup) end.findViewById(R.id.endOfTravelLayout);
		((Button) layout.getChildAt(layout.getChildCount() - 1)).performClick();
		assertNull(host.notification(arrival));
		assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}
}
