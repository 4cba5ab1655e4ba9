/*
 * Drives EndOfTravelActivity inside a fresh AppHost per test, stopped afterwards. The duration
 * text is derived from the start date stored in DaoInternalSettings. The call action stays hidden
 * when no travel contact exists. The ad banner stays invisible for the first three openings and
 * shows from the fourth.
 */
package com.fenretro.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenretro.AppHost;
import com.fenretro.EndOfTravelActivity;
import com.fenretro.R;
import com.fenretro.ads.CustomAdView;
import com.fenretro.dao.DaoInternalSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The end of travel screen's duration text and ad banner. */
@RunWith(RobolectricTestRunner.class)
public class EndOfTravelRulesTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	private EndOfTravelActivity open() {
		return host.launch(EndOfTravelActivity.class, new Intent(host.app, EndOfTravelActivity.class));
	}

	/**
	 * Each call stores a new start date and opens a new activity, so the text always reflects that
	 * date; the view must be visible even when its text is empty.
	 */
	private String durationAfter(long millis) {
		DaoInternalSettings.getDaoInternalSettings(host.app).setStartTravelDate(new Date(System.currentTimeMillis() - millis));
		TextView duration = (TextView) open().findViewById(R.id.textViewDuration);
		assertEquals(View.VISIBLE, duration.getVisibility());
		return duration.getText().toString();
	}

	@Test
	public void durationInHoursAndPaddedMinutes() {
		// 65 min 30 s gives 1 h with minutes padded to 05; 120 min 10 s is whole hours, so minutes
		// are dropped; 42 min gives minutes alone; 40 s, under a minute, gives empty text.
		assertEquals("(1h05min)", durationAfter((65 * 60 + 30) * 1000L));
		assertEquals("(2h)", durationAfter((120 * 60 + 10) * 1000L));
		assertEquals("(42min)", durationAfter(42 * 60 * 1000L + 500));
		assertEquals("", durationAfter(40 * 1000L));
	}

	@Test
	public void theCallActionNeedsAContactToNotify() {
		EndOfTravelActivity end = open();
		// RoboMenu gives onCreateOptionsMenu a menu to inflate into without any action bar.
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(end);
		end.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_call).isVisible());
	}

	@Test
	public void theAdBannerShowsAfterThreeFreeDisplays() {
		// All four openings share one host, so the count of displays carries from one launch to
		// the next; the banner is the layout's first child in every case, only its visibility
		// changes.
		for (int display = 1; display <= 4; display++) {
			View banner = ((LinearLayout) open().findViewById(R.id.endOfTravelLayout)).getChildAt(0);
			assertTrue(banner instanceof CustomAdView);
			assertEquals(display <= 3 ? View.INVISIBLE : View.VISIBLE, banner.getVisibility());
		}
	}
}
