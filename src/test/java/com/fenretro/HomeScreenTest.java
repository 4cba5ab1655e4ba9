/*
 * One long Robolectric test of MainActivity for the stored user Bob. It covers the more-info hint,
 * the buttons and menu entries that start other screens, the current-travel button and leaving
 * with back. assertStarted takes the next started activity from the shadow application's list and
 * checks its class and "condition" extra. The test relies on that order: each click must be
 * checked before the next one.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;

import com.fenretro.bean.User;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.dao.DaoUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the home screen of a registered user. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.storeUser("reg-bob", "0698765432", "Bob");
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	/** The next activity started, checked by name and settings tab, and taken off the list. */
	private void assertStarted(Class<?> activity, int tab) {
		// getNextStartedActivity removes the intent it returns, so each call sees the start that
		// follows.
		Intent next = shadowOf(host.app).getNextStartedActivity();
		assertEquals(activity.getName(), next.getComponent().getClassName());
		// -1 is returned when the intent carries no "condition" extra.
		assertEquals(tab, next.getIntExtra("condition", -1));
	}

	@Test
	public void buttonsMenuAndBack() throws Exception {
		MainActivity main = host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		// Clears the starts made while launching, so the first assertStarted sees the settings
		// button's intent.
		shadowOf(host.app).clearNextStartedActivities();

		View info = main.findViewById(R.id.buttonMoreInfo);
		assertTrue("animated until seen", info.getBackground() instanceof AnimationDrawable);
		info.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(info.getBackground() instanceof AnimationDrawable);
		// Opening the hint is stored as seen, which keeps the animation off later.
		assertTrue(DaoInternalSettings.getDaoInternalSettings(host.app).hasMoreInfoChecked());
		ShadowDialog.getLatestDialog().dismiss();

		main.findViewById(R.id.buttonSettings).performClick();
		assertStarted(SettingsActivity.class, 0);
		main.findViewById(R.id.buttonNotify).performClick();
		assertStarted(NotifyActivity.class, -1);
		main.findViewById(R.id.buttonBeNotified).performClick();
		assertStarted(BeNotifiedActivity.class, -1);

		assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
		assertStarted(SettingsActivity.class, 1);
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_menu_presenter));
		assertStarted(SettingsActivity.class, -1);
		// The menu key opens settings at tab 1, the same as the settings menu entry.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertStarted(SettingsActivity.class, 1);

		// No travel runs: no current-travel button. A travel starts: the button shows on return.
		View travel = main.findViewById(R.id.buttonCurrentTravel);
		assertEquals(View.INVISIBLE, travel.getVisibility());
		User user = DaoUser.getDaoUser().getUser();
		// Saving a tracked geofence on the user is what counts as a travel in progress.
		user.setCurrentTrackedGeoFence(AppHost.saveDestination("Home", 48.85, 2.35));
		DaoUser.getDaoUser().saveUser(user);
		// Returning to the screen makes it reread the user, so the travel button becomes visible.
		host.returnTo(main, null, 0, null);
		assertFalse("the hint stays seen", info.getBackground() instanceof AnimationDrawable);
		assertEquals(View.VISIBLE, travel.getVisibility());
		travel.performClick();
		assertStarted(TravelStatusActivity.class, -1);

		// Back once warns; back again leaves for the home screen.
		main.onBackPressed();
		assertEquals(main.getString(R.string.backbutton_warning_exit), ShadowToast.getTextOfLatestToast());
		// The first back only warns and starts nothing.
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());
		main.onBackPressed();
		// The second back starts an intent with the home category.
		assertTrue(shadowOf(host.app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
