/*
 * Launches SettingsActivity for a registered app and checks its tabs and its message editor. On
 * the parameters tab, each checkbox must write to the settings DAO or to the stored user. The
 * destinations tab must swap in DestinationsFragment with its save button shown. The message test
 * saves either a personal or the default message, and after each save it launches NotifyActivity
 * to see whether the custom message checkbox follows the choice.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenretro.dao.DaoMessage;
import com.fenretro.dao.DaoSettings;
import com.fenretro.dao.DaoUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 13: the settings' tabs; the message chosen there is the one the notify screen offers.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		Users.registerApp(host);
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void parametersTabSetsTheModesThenDestinationsTabShowsTheDestinations() throws Exception {
		// With the extra condition at 2, the parameters tab button must start disabled.
		SettingsActivity activity = host.launch(SettingsActivity.class, new Intent().putExtra("condition", 2));
		assertFalse(activity.findViewById(R.id.tab_parameters).isEnabled());
		((CheckBox) activity.findViewById(R.id.checkbox_quick_mode)).performClick();
		((CheckBox) activity.findViewById(R.id.checkbox_travel_notification)).performClick();
		((CheckBox) activity.findViewById(R.id.checkbox_receive_requests)).performClick();
		DaoSettings settings = DaoSettings.getDaoSettings(host.app);
		// Each click flips one box; quick mode ends on and the other two off, so those two started
		// on.
		assertTrue(settings.isQuickModeActivated());
		assertFalse(settings.isTravelNotificationAllowed());
		assertFalse(DaoUser.getDaoUser().getUser().getReceiveNotif());

		activity.findViewById(R.id.tab_destinations).performClick();
		// Lets the tab switch finish its posted work before the activity it started is launched.
		host.idle();
		host.launchNext(); // Dexter's, for the map's location
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DestinationsFragment);
		assertTrue(activity.findViewById(R.id.button_dest_save).isShown());
	}

	@Test
	public void theNotifyScreenOffersTheMessageChosen() throws Exception {
		SettingsActivity activity = host.launch(SettingsActivity.class, new Intent());
		activity.findViewById(R.id.radio_personal_message).performClick();
		activity.findViewById(R.id.button_save_message).performClick();
		// Personal chosen with empty text shows a toast and leaves the default message chosen.
		assertEquals(activity.getString(R.string.personal_message_needed), ShadowToast.getTextOfLatestToast());
		assertTrue(DaoMessage.getDaoMessage(host.app).readChoosenMessage().getIsDefault());

		((EditText) activity.findViewById(R.id.edit_personal_message)).setText("On my way home");
		activity.findViewById(R.id.button_save_message).performClick();
		assertEquals("On my way home", DaoMessage.getDaoMessage(host.app).readChoosenMessage().getMessage());
		// A saved personal message leaves NotifyActivity's custom message checkbox both checked
		// and enabled.
		CheckBox custom = (CheckBox) host.launch(NotifyActivity.class, new Intent()).findViewById(R.id.checkbox_use_custom_message);
		assertTrue(custom.isChecked());
		assertTrue(custom.isEnabled());

		activity.findViewById(R.id.radio_default_message).performClick();
		activity.findViewById(R.id.button_save_message).performClick();
		custom = (CheckBox) host.launch(NotifyActivity.class, new Intent()).findViewById(R.id.checkbox_use_custom_message);
		// After going back to the default, a fresh NotifyActivity shows it unchecked.
		assertFalse(custom.isChecked());
	}
}
