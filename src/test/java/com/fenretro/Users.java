package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.bean.User;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.dao.DaoUser;
import com.fenretro.gcmclient.GCMClient;
import com.fenretro.login.LoginModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered users for the tests of issue 6: the app's own (through LoginModule, as the app does)
 * and other users of the stand-in server (through GCMClient).
 */
final class Users {

	/** The app's user: national form of +33 6 11 11 11 11. */
	static final String ME = "0611111111";

	private Users() {
	}

	/** Registers the app as "Alice" and waits for the end of the first contact synchronisation. */
	static User registerApp(final AppHost host) throws Exception {
		// the SIM's number, which BroadcastMessageTreatment reads
		shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+33611111111");
		final String[] result = new String[1];
		final Thread login = new Thread(() -> result[0] = new LoginModule(host.app).register("+33611111111", "Alice"));
		login.start();
		host.waitFor(() -> !login.isAlive()
				&& DaoInternalSettings.getDaoInternalSettings(host.app).isFirstContactInitializationDone());
		assertEquals("", result[0]);
		return DaoUser.getDaoUser().getUser();
	}

	/** Another user of the app on the server, having these numbers in his contacts; returns his key. */
	static String registerOther(String registrationId, String phone, String... contacts) throws Exception {
		GCMClient client = new GCMClient();
		String key = (String) client.register(registrationId, phone, "+33" + phone.substring(1)).getContent();
		client.uploadContacts(key, Arrays.asList(contacts));
		return key;
	}

	static boolean hasAppli(AppHost host, String phone) {
		ContactPhoneNumber number = DaoContact.getDaoContact(host.app).getContactPhoneNumberByPhoneNumber(phone);
		return number.getHasAppli();
	}

	static Notification notification(AppHost host, int id) {
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** A push as the push service hands it over, for those the server can't be made to send. */
	static void push(AppHost host, String... keysAndValues) {
		Map<String, String> payload = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			payload.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		host.push(payload);
	}
}
