/*
 * Tests the invitation screen with three contacts, of whom only Bob has the app, so the picker
 * offers Carl and Dan. Sending with nothing chosen only warns. Tapping the first row twice chooses
 * both contacts. The send then starts Dexter's SMS permission activity, which is answered. The
 * last SMS must go to Carl with the invitation text.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;

import com.fenretro.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 12: the contacts without the app are sent the invitation SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void chosenContactsWithoutTheAppAreTextedTheInvitation() throws Exception {
		host.addContact(1, "Bob", "0622222222");
		host.addContact(2, "Carl", "0633333333");
		host.addContact(3, "Dan", "0644444444");
		Users.registerOther("reg-bob", "0622222222");
		Users.registerApp(host);
		InvitationActivity activity = host.launch(InvitationActivity.class, new Intent());

		// an empty choice only warns
		activity.findViewById(R.id.sendButton).performClick();
		assertEquals(activity.getString(R.string.no_contact_invitation_msg), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.app).getNextStartedActivity());

		RecyclerView left = (RecyclerView) activity.findViewById(R.id.listViewLeft);
		// Carl and Dan; Bob has the app and is left out.
		assertEquals(2, left.getAdapter().getItemCount());
		// A tapped row leaves the left list, so the second tap on the first row picks the other
		// contact. Idling first lets the list update.
		left.getChildAt(0).performClick();
		host.idle();
		left.getChildAt(0).performClick();
		activity.findViewById(R.id.sendButton).performClick();
		host.launchNext(); // Dexter's, for SEND_SMS
		String invitation = Util.getInvitationText(activity);

		// no crash on the second number; the chosen list is newest first, so Carl's text goes last
		ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// Carl was chosen first; with the list newest first, his message is sent last.
		assertEquals("0633333333", last.getDestinationAddress());
		assertEquals(invitation, last.getText());
	}
}
