package com.fenretro.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenretro.AppHost;
import com.fenretro.ClearableEditText;
import com.fenretro.GuiContact;
import com.fenretro.Item;
import com.fenretro.NotifyActivity;
import com.fenretro.R;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.dao.DaoContact;
import com.fenretro.gcmclient.GCMClient;
import com.fenretro.layout.RecyclerItemAdapter;
import com.fenretro.login.LoginModule;
import com.fenretro.service.ReceiveGeofenceTransitionsIntentService;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The travel tests' host: the user registered with the app's LoginModule, Bob (who has the app,
 * registered on the stand-in server) and Carol (who hasn't) in the address book with the given
 * others, the destination "Home", and the user's actions on the notify screen.
 */
class TravelHost extends AppHost {

	static final double START_LAT = 48.8400, START_LON = 2.3200;
	static final double HOME_LAT = 48.8566, HOME_LON = 2.3522;
	static final String BOB = "0611111111", CAROL = "0622222222";

	TravelHost(String... others) throws Exception {
		new GCMClient().register("reg-bob", BOB, "+33611111111");
		addContact(1, "Bob", BOB);
		addContact(2, "Carol", CAROL);
		for (int i = 0; i < others.length; i++) {
			addContact(3 + i, others[i], "07000000" + (10 + i));
		}
		final String[] registration = new String[1];
		new Thread(() -> registration[0] = new LoginModule(app).register("0600000001", "Me")).start();
		waitFor(() -> registration[0] != null && hasAppli(BOB)
				&& DaoContact.getDaoContact(app).getContactList().size() == 2 + others.length);
		assertEquals("", registration[0]);
		saveDestination("Home", HOME_LAT, HOME_LON);
		setNetworkLocation(true);
		moveTo(START_LAT, START_LON);
	}

	private boolean hasAppli(String number) {
		ContactPhoneNumber phone = DaoContact.getDaoContact(app).getContactPhoneNumberByPhoneNumber(number);
		return phone != null && phone.getHasAppli();
	}

	/** High accuracy positioning needs the network provider besides the GPS. */
	void setNetworkLocation(boolean on) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	/** The notify screen as the home screen opens it, with the position it has found. */
	NotifyActivity openNotify(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		return launch(NotifyActivity.class, new Intent(app, NotifyActivity.class).putExtra("CurrentBackHomeLocation", here));
	}

	NotifyActivity openNotify() {
		return openNotify(START_LAT, START_LON);
	}

	static RecyclerView list(Activity activity, int listId) {
		RecyclerView list = (RecyclerView) activity.findViewById(listId);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/** The names in a list of the contact picker, "-" for a section. */
	static List<String> names(Activity activity, int listId) {
		List<String> names = new ArrayList<String>();
		for (Item item : ((RecyclerItemAdapter) list(activity, listId).getAdapter()).getItemList()) {
			names.add(item.isSection() ? "-" : ((GuiContact) item).getDisplayName());
		}
		return names;
	}

	/** Taps the row showing this name in the left or right list of the contact picker. */
	void tapContact(Activity activity, int listId, String name) throws Exception {
		View[] row = new View[1];
		// the search's filtering runs in the background
		waitFor(() -> (row[0] = row(list(activity, listId), name)) != null);
		row[0].performClick();
		idle();
	}

	private static View row(RecyclerView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = (TextView) list.getChildAt(i).findViewById(R.id.lblListItem);
			if (label.getVisibility() == View.VISIBLE && name.contentEquals(label.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	void type(Activity activity, String text) {
		((ClearableEditText) activity.findViewById(R.id.inputDoubleSearchText)).getEditText().setText(text);
		idle();
	}

	/** Types a number in the picker's search field and adds it. */
	void addNumber(Activity activity, String number) {
		type(activity, number);
		View add = ((ClearableEditText) activity.findViewById(R.id.inputDoubleSearchText)).getBtnAdd();
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		idle();
	}

	/** Picks a destination spinner entry. */
	void pick(NotifyActivity notify, int position) {
		((android.widget.Spinner) notify.findViewById(R.id.addressDropDown)).setSelection(position);
		idle();
	}

	/** "Here we go", then the permission screens of Dexter that it opens. */
	void hereWeGo(Activity notify) throws Exception {
		notify.findViewById(R.id.buttonHereWeGo).performClick();
		idle();
		grantAsked();
	}

	void grantAsked() throws Exception {
		Intent next;
		while ((next = shadowOf(app).peekNextStartedActivity()) != null
				&& next.getComponent().getClassName().startsWith("com.karumi.dexter")) {
			launchNext();
		}
	}

	/** Runs the service that an intent was sent to (the geofence's PendingIntent included). */
	void runNextService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertTrue("no service was started", intent != null);
		assertEquals(ReceiveGeofenceTransitionsIntentService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(ReceiveGeofenceTransitionsIntentService.class, intent).create().handleIntent();
		idle();
	}

	/** The device's SMS or phone app, which answers this kind of intent. */
	void installAppFor(Intent intent) {
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "device.app";
		info.activityInfo.name = "device.app.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}
}
