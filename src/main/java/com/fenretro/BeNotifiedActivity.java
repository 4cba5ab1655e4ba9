/*
 * Lets the user pick, among address-book numbers that have the app, those to ask for an arrival
 * notification, and sends that request to the server. The activity only sets up the toolbar, the
 * font wrapper and the fragment. The fragment builds its rows from ContactManager. If the first
 * contact synchronisation hasn't finished, it shows a wait dialog and rebuilds the rows when the
 * DaoInternalSettings listener fires. Sending collects the selected numbers, calls GCMClient on a
 * new thread and reports the result through a toast posted to the main thread, while the selection
 * is cleared at once.
 */
package com.fenretro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.bean.User;
import com.fenretro.contact.ContactManager;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.dao.DaoUser;
import com.fenretro.dialog.BackHomeDialogs;
import com.fenretro.gcmclient.GCMClient;
import com.fenretro.gcmclient.exception.AuthenticationException;
import com.fenretro.layout.BackHomeContactListLayout;
import com.fenretro.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Asks contacts who have the app to tell the user when they arrive.
 */
public class BeNotifiedActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Only on a first creation: after a recreation the fragment manager restores the fragment
		// itself, and adding another would stack two copies in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment())
					.commit();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its fonts to the views this
		// activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes this screen, returning to whichever activity is under it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The contact picker over the contacts who have the app, and the send button.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * All rows offered for picking; initializeContactLists replaces this object, so the layout
		 * must be handed the new list each time.
		 */
		ArrayList<Item> guiContacts;
		/**
		 * Passed to the layout alongside guiContacts, and reset to empty each time the lists are
		 * rebuilt.
		 */
		ArrayList<Item> selectedGuiContacts;
		ContactManager contactManager;
		BackHomeContactListLayout listdoubleView;
		/**
		 * Non-null only while waiting for the first synchronisation; onContactsSynchronised takes
		 * it as the sign that the rows still have to be rebuilt.
		 */
		AlertDialog waitDialog;

		/** Called on the synchronisation thread when the first contact synchronisation ends. */
		final DaoInternalSettings.FirstInitialisationChangeListener initialisationListener =
				new DaoInternalSettings.FirstInitialisationChangeListener() {
			@Override
			public void onChange(Boolean isInitialized) {
				// The fragment may be detached by the time the synchronisation ends; with no
				// activity to post to, the event is dropped.
				final Activity activity = getActivity();
				if (isInitialized && activity != null) {
					// The listener is called off the UI thread, so the list update is posted back
					// to it.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onContactsSynchronised();
						}
					});
				}
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_be_notified, container, false);

			// Checking the flag and adding the listener under the lock that the flag's setter holds
			// while it notifies, so the end of a running synchronisation cannot be missed.
			boolean synchronising;
			synchronized (DaoInternalSettings.class) {
				synchronising = !DaoInternalSettings.getDaoInternalSettings(getActivity()).isFirstContactInitializationDone();
				if (synchronising) {
					DaoInternalSettings.addFirstInitialisationChangeListener(initialisationListener);
				}
			}

			// The manager must exist before initializeContactLists reads contacts from it.
			contactManager = new ContactManager();
			initializeContactLists();

			listdoubleView = (BackHomeContactListLayout) rootView.findViewById(R.id.listDouble);
			listdoubleView.setLists(guiContacts, selectedGuiContacts);
			listdoubleView.setSearchBarHintText(getString(R.string.search_bar_text_be_notified));
			listdoubleView.setEmptyTextRightList(getString(R.string.empty_left_text_view_be_notified));
			listdoubleView.setLeftListBoutonDefinition(new BackHomeContactListLayout.ListBoutonDefinition() {
				@Override
				public String getLabel() {
					return getString(R.string.label_invite_contacts);
				}

				@Override
				public void onClickListener() {
					Intent intent = new Intent(getActivity(), InvitationActivity.class);
					// Tells the invitation screen which screen opened it, by this class's simple
					// name.
					intent.putExtra(getString(R.string.extra_calling_activity), BeNotifiedActivity.class.getSimpleName());
					startActivity(intent);
				}
			});

			Button sendButton = (Button) rootView.findViewById(R.id.sendButton);
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendRequestAction();
				}
			});

			// During a synchronisation the rows built above may be incomplete, so the no-contact
			// check waits for onContactsSynchronised; otherwise it runs now.
			if (synchronising) {
				waitDialog = BackHomeDialogs.getBeNotifiedWaitAlertDialog(getActivity()).create();
				waitDialog.show();
			} else {
				checkContactsHaveAppli();
			}
			return rootView;
		}

		@Override
		public void onDestroy() {
			// Unregistering stops a later synchronisation end from calling back into a destroyed
			// fragment; the dialog is dismissed so it doesn't outlive its window.
			DaoInternalSettings.removeFirstInitialisationChangeListener(initialisationListener);
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			super.onDestroy();
		}

		void onContactsSynchronised() {
			DaoInternalSettings.removeFirstInitialisationChangeListener(initialisationListener);
			// waitDialog is set to null below, so a second call does nothing; with no activity
			// attached, nothing is rebuilt.
			if (waitDialog != null && getActivity() != null) {
				waitDialog.dismiss();
				waitDialog = null;
				initializeContactLists();
				// initializeContactLists made new list objects, so the layout must be given them
				// again.
				listdoubleView.setLists(guiContacts, selectedGuiContacts);
				checkContactsHaveAppli();
			}
		}

		private void checkContactsHaveAppli() {
			// Warns when no number has the app, since the list to pick from is then empty.
			if (guiContacts.isEmpty()) {
				BackHomeDialogs.getBeNotifiedNoContactsHaveAppli(getActivity()).create().show();
			}
		}

		/**
		 * One row per number that has the app; a contact with several numbers shows its number.
		 */
		void initializeContactLists() {
			guiContacts = new ArrayList<Item>();
			selectedGuiContacts = new ArrayList<Item>();
			for (Contact contact : contactManager.getContacts()) {
				for (ContactPhoneNumber phone : contact.getContactPhoneList()) {
					if (phone.getHasAppli()) {
						GuiContact guiContact = new GuiContact();
						guiContact.setDisplayName(contact.getDisplayName());
						guiContact.setPhoneNumber(phone.getPhoneNumber());
						// The test counts all numbers of the contact, not only those with the app.
						// For example, a contact with two numbers of which one has the app gives
						// one row that still shows its number.
						guiContact.setDisplayPhoneNumber(contact.getContactPhoneList().size() > 1);
						guiContacts.add(guiContact);
					}
				}
			}
		}

		/**
		 * Sends the request to the chosen contacts off the UI thread, then clears the choice.
		 */
		void sendRequestAction() {
			// Nothing chosen: a short toast, and no request is sent.
			if (listdoubleView.getItemsRightCount() == 0) {
				Toast.makeText(getActivity(), R.string.no_contact_msg, Toast.LENGTH_SHORT).show();
				return;
			}
			final List<String> phoneNumbers = new ArrayList<String>();
			// Only GuiContact rows carry a number; any other kind of item is skipped.
			for (Item item : listdoubleView.getSelectedItems()) {
				if (item instanceof GuiContact) {
					phoneNumbers.add(((GuiContact) item).getPhoneNumber());
				}
			}
			// The application context stays valid after this screen closes, and the thread and its
			// toast may outlive the screen.
			final Context context = getActivity().getApplicationContext();
			new Thread(new Runnable() {
				@Override
				public void run() {
					User user = DaoUser.getDaoUser().getUser();
					// The error text is the default; only a status of 0 from the server swaps in
					// the success text.
					int message = R.string.be_notified_request_error;
					try {
						Integer status = new GCMClient().requestDestinationReachedNotification(user.getAuthenticationKey(),
								phoneNumbers, user.getNickName());
						if (status == 0) {
							message = R.string.be_notified_request_sent;
						}
					} catch (IOException e) {
						Log.e(getClass().getName(), "Error while requesting the arrival notification", e);
					} catch (AuthenticationException e) {
						// An authentication failure is handed to Util.handleReRegistrationNeed,
						// and the error toast is still shown afterwards.
						Util.handleReRegistrationNeed(context);
					}
					// This runs on the worker thread, so the toast goes through the Util helper
					// that shows it on the main thread.
					Util.toastMakeTextOnMainUiThread(context, context.getString(message), Toast.LENGTH_LONG);
				}
			}).start();
			// Runs right after the thread starts, without waiting for the result; phoneNumbers was
			// already copied out of the selection.
			listdoubleView.clearContactsRight();
		}
	}
}
