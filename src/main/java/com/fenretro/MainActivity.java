/*
 * Runs the app's home screen. The activity sets up the toolbar, starts ProcessMonitorService,
 * registers a local geofence receiver and hosts PlaceholderFragment, whose lifecycle drives user
 * registration. On first creation the fragment either waits for a login already in progress, asks
 * for a phone number and nickname, or registers again. On each resume it refreshes the info-button
 * animation, the contacts, the GCM registration id and the current-travel button. Registration
 * runs through LoginModule on a background task behind a shared progress dialog, and the static
 * terminate and isBackPressed flags drive killing the process and the two-press exit.
 */
package com.fenretro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenretro.bean.User;
import com.fenretro.broadcast.GeofenceBroadcastReceiver;
import com.fenretro.contact.ContactManager;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.dao.DaoSettings;
import com.fenretro.dao.DaoUser;
import com.fenretro.dialog.BackHomeDialogs;
import com.fenretro.gcmclient.GCMClient;
import com.fenretro.location.GeofenceRemover;
import com.fenretro.location.GeofenceRequester;
import com.fenretro.location.LocationRequester;
import com.fenretro.login.LoginModule;
import com.fenretro.service.ProcessMonitorService;
import com.fenretro.util.ApplicationContextProvider;
import com.fenretro.util.Util;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class MainActivity extends ActionBarActivity {

	private static final String TAG = "BackHome";

	/**
	 * Process-wide flag set through setTerminate; when true, onResume kills the whole process
	 * instead of showing the screen.
	 */
	private static boolean terminate = false;
	/**
	 * Static, so the first press of the two-press back exit is shared across instances; onResume
	 * clears it, so a press made before leaving the screen does not count.
	 */
	private static boolean isBackPressed = false;
	/**
	 * Intent extra key read by needRegistration; a true value forces registration even when a
	 * stored User exists.
	 */
	public static String BUNDLE_NEED_REGISTRATION = "NEED_REGISTRATION";

	private GeofenceRemover mGeofenceRemover;
	private GeofenceRequester requester;
	private GeofenceBroadcastReceiver mBroadcastReceiver;

	/**
	 * Last location reported by the LocationRequester created in onResume; it stays null until a
	 * fix arrives, and while null, notify sends no location extra.
	 */
	Location mCurrentLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// The returned DAO is discarded; the call is made only for its effect with the application
		// context, early in startup.
		DaoSettings.getDaoSettings(getApplicationContext());
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		startProcessMonitorService();

		// Geofence add, delete and error results arrive through LocalBroadcastManager, so only
		// broadcasts sent inside this app's process reach the receiver.
		registerGeofenceLocalBroadcastReceiver();

		// Only on a fresh start: after recreation the fragment manager restores the existing
		// PlaceholderFragment, and adding another would stack a second one in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void startProcessMonitorService() {
		// Start the service
		startService(new Intent(this, ProcessMonitorService.class));

	}

	public static boolean isTerminate() {
		return terminate;
	}

	public void onSettingsClick(View view) {
		Util.openMessageSettings(getApplicationContext());
	}

	public void onMoreInfoClick(View view) {
		BackHomeDialogs.getGenericHtmlWebViewAlertDialog(this, this.getString(R.string.tutorial_more_info_title),
				this.getString(R.string.tutorial_more_info_message_html), false).show();

		// Persisting the checked flag makes the fragment's onResume show the static info icon from
		// now on; the background is also reset right away here.
		DaoInternalSettings.getDaoInternalSettings(ApplicationContextProvider.getContext()).setMoreInfoChecked(true);
		
		findViewById(R.id.buttonMoreInfo).setBackgroundResource(R.drawable.btn_info);

	}

	public static void setTerminate(boolean status) {
		terminate = status;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isBackPressed = false;
		// If Google Play services is available
		if (Util.checkPlayServices(this)) {

			// Subclassed inline so that the found location lands in mCurrentLocation for notify;
			// the requester object itself is not kept.
			LocationRequester locReq = new LocationRequester(this) {

				@Override
				public void onLocationFound(Location currentLocation) {
					mCurrentLocation = currentLocation;
				}

			};

		}
		// Checked after the location request, so a process flagged by setTerminate is killed as
		// soon as this screen comes back to the foreground.
		if (isTerminate()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	public void ReturnToTravel(View v) {
		showTravelInProgress(v);
	}

	public void showTravelInProgress(View view) {
		Intent backHomeIntent = new Intent(this, TravelStatusActivity.class);
		// Records the caller's simple name, MainActivity, under the calling-activity extra key.
		backHomeIntent.putExtra(getString(R.string.extra_calling_activity), MainActivity.class.getSimpleName());
		startActivity(backHomeIntent);
	}

	private void registerGeofenceLocalBroadcastReceiver() {

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.fenretro.geofence.ACTION_GEOFENCES_ADDED");
		mIntentFilter.addAction("com.fenretro.geofence.ACTION_GEOFENCES_DELETED");
		mIntentFilter.addAction("com.fenretro.geofence.ACTION_GEOFENCES_ERROR");
		// An intent must carry this category as well as one of the three actions to match the
		// filter.
		mIntentFilter.addCategory("com.fenretro.geofence.CATEGORY_LOCATION_SERVICES");

		mBroadcastReceiver = new GeofenceBroadcastReceiver();

		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, mIntentFilter);

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean res = true;
		int id = item.getItemId();

		// Returns true for the two handled items so the event is consumed; any other id goes to
		// the superclass, which handles Home/Up.
		if (id == R.id.action_settings) {
			Util.openDestinationSettings(getApplicationContext());
		} else if (id == R.id.action_menu_presenter) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else {
			res = super.onOptionsItemSelected(item);
		}

		return res;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// The hardware menu key opens destination settings, as the action_settings item does, and
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Util.openDestinationSettings(getApplicationContext());
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes later getIntent calls, such as needRegistration in the
		// fragment, read the extras of the newest launch.
		setIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// The first press only warns with a toast; a second press before the next onResume calls
		// Util.exit.
		if (!isBackPressed) {
			isBackPressed = true;
			Toast.makeText(this, getString(R.string.backbutton_warning_exit), Toast.LENGTH_SHORT).show();
		} else {
			Util.exit(getApplicationContext());
		}

	}

	public void notify(View view) {
		Intent backHomeIntent = new Intent(this, NotifyActivity.class);

		// The location is attached under CurrentBackHomeLocation only once onResume's request has
		// reported one; otherwise NotifyActivity starts without it.
		if (mCurrentLocation != null) {
			Bundle b = new Bundle();
			b.putParcelable("CurrentBackHomeLocation", mCurrentLocation);
			backHomeIntent.putExtras(b);
		}

		startActivity(backHomeIntent);
	}

	public void beNotified(View view) {
		Intent backHomeIntent = new Intent(this, BeNotifiedActivity.class);
		startActivity(backHomeIntent);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Inflated in onCreateView and reused by onResume, onStop and checkGcmId, so those rely on
		 * the view already existing.
		 */
		private View rootView;
		/**
		 * Set in onResume only while the info hint is unchecked; onStop treats a still-running
		 * animation as the hint having been seen.
		 */
		private AnimationDrawable moreInfoFrameAnimation;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_main, container, false);

			// Without Play services the bare layout is returned, and none of gcm, gcmClient,
			// contactManager or loginModule is created.
			if (!Util.checkPlayServices(getActivity()))
				return rootView;

			gcm = GoogleCloudMessaging.getInstance(getActivity());

			gcmClient = new GCMClient();
			this.contactManager = new ContactManager();

			loginModule = new LoginModule(getActivity());

			User user = DaoUser.getDaoUser().getUser();
			// Registration path: no stored user, or an explicit NEED_REGISTRATION extra. When
			// there is no user yet and a login is already running, it is waited on rather than
			// started a second time.
			if (user == null || needRegistration()) {

				if (user == null && loginModule.isLoginProcessing()) {
					waitCurrentUserLoginfinished();
				} else {
					initUserAndContacts();

				}
			} else {
				// With a registered user and quick mode on, the notify screen opens at once
				// through notify with a null view.
				if (DaoSettings.getDaoSettings(getActivity()).isQuickModeActivated())
					((MainActivity) getActivity()).notify(null);
			}

			return rootView;
		}

		/**
		 * Shows the wait dialog on the calling thread, then blocks a new worker thread in
		 * waitEndCurrentLogin so the UI thread is not held, and hides the dialog once that
		 * returns.
		 */
		private void waitCurrentUserLoginfinished() {
			this.progressDialogShow();
			new Thread(new Runnable() {

				@Override
				public void run() {
					loginModule.waitEndCurrentLogin();
					progressDialogHide();
				}
			}).start();
		}

		/**
		 * Reads the flag from the hosting activity's current intent; a missing bundle or a missing
		 * key both yield false.
		 */
		private boolean needRegistration() {
			Bundle extras = this.getActivity().getIntent().getExtras();
			if (extras != null) {
				return extras.getBoolean(BUNDLE_NEED_REGISTRATION, false);
			}
			return false;
		}

		/**
		 * Built by displayPhoneNumberDialog and replaced on every redisplay; onResume starts the
		 * info animation only while it exists and is not showing.
		 */
		private AlertDialog phoneNumberDialog;
		private ContactManager contactManager;
		private LoginModule loginModule;

		GoogleCloudMessaging gcm;
		GCMClient gcmClient;
		String SENDER_ID = "YOUR_GCM_SENDER_ID";

		/**
		 * Shared by progressDialogShow and progressDialogHide, both synchronized on this fragment,
		 * since hide can be called from a worker thread.
		 */
		private AlertDialog progressDialog;

		@Override
		public void onStop() {
			super.onStop();
			// A still-running animation at stop marks the hint as seen, so it will not animate
			// again. Checked before the icon is reset to the static image, since replacing the
			// background stops the animation.
			if (moreInfoFrameAnimation != null) {
				if (moreInfoFrameAnimation.isRunning()) {
					DaoInternalSettings.getDaoInternalSettings(ApplicationContextProvider.getContext()).setMoreInfoChecked(true);
				}
				moreInfoFrameAnimation.stop();
			}
			((ImageView) rootView.findViewById(R.id.buttonMoreInfo)).setBackgroundResource(R.drawable.btn_info);

		}

		@Override
		public void onResume() {
			super.onResume();

			LinearLayout LLtop = (LinearLayout) rootView.findViewById(R.id.LinearLayoutTop);
			LinearLayout LLbottom = (LinearLayout) rootView.findViewById(R.id.LinearLayoutBottom);

			final ImageView infoButton = (ImageView) rootView.findViewById(R.id.buttonMoreInfo);

			// Unchecked hint: the animation drawable is set as the background and read back so it
			// can be started and stopped.
			if (!DaoInternalSettings.getDaoInternalSettings(ApplicationContextProvider.getContext()).hasMoreInfoChecked()) {
				infoButton.setBackgroundResource(R.drawable.anim_more_info);
				// Get the background, which has been compiled to an Animation-Drawable object.
				moreInfoFrameAnimation = (AnimationDrawable) infoButton.getBackground();
				// The animation starts only when a phone-number dialog has been created and is not
				// showing.
				if (phoneNumberDialog != null && !phoneNumberDialog.isShowing()) {
					// Start the animation (looped playback by default).
					moreInfoFrameAnimation.start();
				}
			} else {
				infoButton.setBackgroundResource(R.drawable.btn_info);
				if (moreInfoFrameAnimation != null) {
					moreInfoFrameAnimation.stop();
				}
			}

			// Same guard as in onCreateView: loginModule and contactManager exist only when Play
			// services are present.
			if (!Util.checkPlayServices(getActivity()))
				return;
			// A fresh manager works for the user stored now and reads the address book as it is now.
			contactManager = new ContactManager();

			// While a login runs, the screen blocks; otherwise contacts refresh only after their
			// first initialization has been completed.
			if (loginModule.isLoginProcessing()) {
				waitCurrentUserLoginfinished();
			} else {
				if (DaoInternalSettings.getDaoInternalSettings(getActivity()).isFirstContactInitializationDone()) {
					contactManager.initContactsAsync();
				}
			}

			// use already registered user phone number
			if (DaoUser.getDaoUser().getUser() != null && !needRegistration()) {

				// Only a stored user without a forced registration has its GCM id checked.
				checkGcmId();

			}

			// The current-travel button is visible only when a stored user has a tracked geofence;
			// INVISIBLE keeps its layout space.
			ImageButton btnTravelInProgress = (ImageButton) rootView.findViewById(R.id.buttonCurrentTravel);
			User userInfo = DaoUser.getDaoUser().getUser();
			if (userInfo != null) {
				if (userInfo.getCurrentTrackedGeoFence() != null) {
					btnTravelInProgress.setVisibility(View.VISIBLE);
				} else {
					btnTravelInProgress.setVisibility(View.INVISIBLE);
				}
			} else {
				btnTravelInProgress.setVisibility(View.INVISIBLE);
			}

		}

		private void checkGcmId() {
			new Thread() {
				@Override
				public void run() {
					try {

						String regid;
						User user = DaoUser.getDaoUser().getUser();
						regid = gcmClient.registerToGCMServer(SENDER_ID, rootView.getContext(), 10, 2);

						// Register again when the stored registration ID differs from the current one.
						if (!user.getRegistrationId().equalsIgnoreCase(regid)) {
							// register shows dialogs and starts an AsyncTask, so it is posted back
							// to the UI thread.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									register(user.getPhoneNumber(), user.getNickName());
								}
							});
						} else {
							// A matching id needs no new registration, so only the contacts are
							// refreshed.
							contactManager.initContactsAsync();
						}
					} catch (Exception e) {
						// Any failure is only logged, and the screen stays as it is.
						Log.e(this.getClass().getName(), "Error when trying to register..." + e);
					}
				}

			}.start();

		}

		private void initUserAndContacts() {

			User user = DaoUser.getDaoUser().getUser();
			// Without a stored user the phone number and nickname must be collected; with one, as
			// when NEED_REGISTRATION is set, the stored values are registered again.
			if (user == null) {
				// The app doesn't know the phone number
				// Check the system
				contactManager.lightContactInitialisationAsync();

				String phoneNumber = "";

				String nickname = Util.getCurrentNickname();

				// An empty phone number or nickname opens the entry dialog, prefilled with
				// whatever is known.
				if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(nickname)) {
					displayPhoneNumberDialog(phoneNumber, nickname);

				} else {
					register(phoneNumber, nickname);
				}
			} else {
				register(user.getPhoneNumber(), user.getNickName());
			}
		}

		// Registers in background, showing the progress dialog for a new user and an error dialog on failure.
		public void register(final String phoneNumber, final String nickname) {

			Log.w(MainActivity.class.getName(), ">>registerInBackground (" + Thread.currentThread().getName() + ")");
			User curUser = DaoUser.getDaoUser().getUser();
			// The blocking dialog is shown only for a first registration; registering a known user
			// again runs silently.
			if (curUser == null)
				progressDialogShow();
			new AsyncTask<Object, Object, String>() {
				@Override
				protected String doInBackground(Object... params) {
					// The result is a message where null or blank means success, as onPostExecute
					// reads it.
					return loginModule.register(phoneNumber, nickname);

				}

				@Override
				protected void onPostExecute(String msg) {
					progressDialogHide();
					// Example: a result of "  " trims to empty and counts as success, while any
					// other text opens the retry dialog.
					if (msg != null && !msg.trim().equalsIgnoreCase("")) {
						showLoginErrorMessage(phoneNumber, nickname, msg);
					}
				}
			}.execute();
			Log.w(MainActivity.class.getName(), "<<registerInBackground (" + Thread.currentThread().getName() + ")");
		}

		private void showLoginErrorMessage(final String phoneNumber, final String nickname, String msg) {
			// Retry repeats register with the same phone number and nickname; Quit exits the app
			// through Util.exit.
			BackHomeDialogs.getMainErrorLaunchingBackHome(this.getActivity(), msg).setPositiveButton("Retry", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					register(phoneNumber, nickname);

				}
			}).setNegativeButton("Quit", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Util.exit(getActivity().getApplicationContext());

				}
			}).show();
		}

		public synchronized void progressDialogShow() {
			// A new dialog is built only when none is showing, so repeated calls never stack two
			// dialogs; hide does nothing when none is showing.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = BackHomeDialogs.getMainActivityWaitAlertDialog(getActivity());
				progressDialog.show();
			}

		}

		public synchronized void progressDialogHide() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}

		private void displayPhoneNumberDialog(String enteredPhoneNumber, String enteredNickname) {

			final View dialogView = View.inflate(getActivity(), R.layout.fragment_phone_number, null);
			phoneNumberDialog = BackHomeDialogs.getMainPhoneNumberDialog(getActivity(), dialogView);
			final Button dialogButton = (Button) dialogView.findViewById(R.id.dialogButtonOK);
			final EditText phoneNumberText = (EditText) dialogView.findViewById(R.id.phoneNumberText);
			if (enteredPhoneNumber != null)
				phoneNumberText.setText(enteredPhoneNumber);

			final EditText nickNameText = (EditText) dialogView.findViewById(R.id.nickNameText);
			if (enteredNickname != null)
				nickNameText.setText(enteredNickname);

			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Whitespace is stripped before validation, so "12 34" is checked as "1234".
					final String phoneNumber = phoneNumberText.getText().toString().replaceAll("\\s", "");
					final String nickname = nickNameText.getText().toString();
					// Invalid input reopens a fresh dialog prefilled with what was typed, and
					// phoneNumberDialog then points to the new dialog.
					if (!Util.isPhoneValid(phoneNumber) || nickname == null || nickname.equals("")) {
						displayPhoneNumberDialog(phoneNumber, nickname);
					} else {
						// Valid input opens DestinationActivity first; one second later, on the UI
						// thread, it registers and dismisses the dialog.
						Intent backHomeIntent = new Intent(getActivity(), DestinationActivity.class);
						backHomeIntent.putExtra(getString(R.string.extra_calling_activity), MainActivity.class.getSimpleName());
						startActivity(backHomeIntent);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								register(phoneNumber, nickname);
								phoneNumberDialog.dismiss();

							}
						}, 1000);

					}
				}
			});
			// Cancelling reopens a new dialog holding the typed values instead of leaving the
			// screen without one.
			phoneNumberDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					String phoneNumber = phoneNumberText.getText().toString();
					String nickname = nickNameText.getText().toString();
					displayPhoneNumberDialog(phoneNumber, nickname);
				}

			});
			phoneNumberDialog.show();

		}

		/**
		 * Shows the GPS-disabled alert only when position services are off.
		 */
		private void manageGpsActivationNotification() {

			if (!Util.isPositionServiceActivated(getActivity()))
				Util.showGPSDisabledAlertToUser(getActivity());

		}
	}

}
