/*
 * Hosts three settings tabs in one container: messages, destinations and parameters. Each tab
 * button calls showTab, which builds a new fragment, replaces the container's content and disables
 * the button of the tab now shown. The messages tab edits and picks the message through
 * DaoMessage. The parameters tab saves each checkbox change at once, through DaoSettings or, for
 * receiving requests, through the user saved by DaoUser.
 */
package com.fenretro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fenretro.bean.Message;
import com.fenretro.bean.User;
import com.fenretro.dao.DaoMessage;
import com.fenretro.dao.DaoSettings;
import com.fenretro.dao.DaoUser;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Settings in three tabs, the first shown chosen by the int extra "condition": 0 messages,
 * 1 destinations, 2 parameters.
 */
public class SettingsActivity extends ActionBarActivity {

	private Button[] tabButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The array order must match the numbers showTab uses: index 0 messages, 1 destinations, 2
		// parameters.
		tabButtons = new Button[] { (Button) findViewById(R.id.tab_messages),
				(Button) findViewById(R.id.tab_destinations), (Button) findViewById(R.id.tab_parameters) };
		for (int i = 0; i < tabButtons.length; i++) {
			// A final copy of the loop index, because the anonymous listener can only capture
			// final variables.
			final int tab = i;
			tabButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}

		// After a recreation the fragment manager restores the shown fragment, so no tab is opened
		// here.
		if (savedInstanceState == null) {
			showTab(getIntent().getIntExtra("condition", 0));
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	void showTab(int tab) {
		Fragment fragment;
		if (tab == 1) {
			fragment = DestinationsFragment.newInstance(tab);
		} else if (tab == 2) {
			fragment = new ParametersFragment();
		} else {
			// Any number other than 1 or 2 falls back to messages, and resetting tab keeps the
			// button loop below in step; for example, an extra of 7 disables button 0.
			tab = 0;
			fragment = new MessagesFragment();
		}
		for (int i = 0; i < tabButtons.length; i++) {
			// The current tab's button is disabled and the others enabled, so the shown tab can't
			// be chosen again.
			tabButtons[i].setEnabled(i != tab);
		}
		// replace removes whatever fragment the container held, so only one tab shows at a time.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	/**
	 * The personal message, and the choice between it and the default one (which NotifyActivity's
	 * custom-message checkbox follows).
	 */
	public static class MessagesFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_settings_messages, container, false);
			final DaoMessage daoMessage = DaoMessage.getDaoMessage(getActivity());
			final Message defaultMessage = daoMessage.readDefaultMessage();
			final Message personalMessage = daoMessage.readPersonalizedMessage();

			final RadioButton defaultRadio = (RadioButton) rootView.findViewById(R.id.radio_default_message);
			final RadioButton personalRadio = (RadioButton) rootView.findViewById(R.id.radio_personal_message);
			final EditText personalText = (EditText) rootView.findViewById(R.id.edit_personal_message);
			defaultRadio.setText(defaultMessage.getMessage());
			personalText.setText(personalMessage.getMessage());
			// The radio that starts checked follows the stored choice.
			if (daoMessage.readChoosenMessage().getIsDefault()) {
				defaultRadio.setChecked(true);
			} else {
				personalRadio.setChecked(true);
			}

			rootView.findViewById(R.id.button_save_message).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = personalText.getText().toString();
					// A blank personal message can't be the one sent.
					if (personalRadio.isChecked() && text.trim().isEmpty()) {
						Toast.makeText(getActivity(), R.string.personal_message_needed, Toast.LENGTH_SHORT).show();
						return;
					}
					// The personal text is saved even when the default message is chosen, so it is
					// kept for later.
					personalMessage.setMessage(text);
					daoMessage.updateMessage(personalMessage);
					// personalMessage already carries the new text when it is stored as the
					// choice.
					daoMessage.setChoosenMessage(personalRadio.isChecked() ? personalMessage : defaultMessage);
					Toast.makeText(getActivity(), R.string.message_saved, Toast.LENGTH_SHORT).show();
				}
			});
			return rootView;
		}
	}

	/**
	 * Quick mode, the travel notification and receiving requests.
	 */
	public static class ParametersFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_settings_parameters, container, false);
			final DaoSettings daoSettings = DaoSettings.getDaoSettings(getActivity());

			CheckBox quickMode = (CheckBox) rootView.findViewById(R.id.checkbox_quick_mode);
			quickMode.setChecked(daoSettings.isQuickModeActivated());
			quickMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each change is saved at once; this tab has no save button.
					daoSettings.setQuickModeActivated(isChecked);
				}
			});

			CheckBox travelNotification = (CheckBox) rootView.findViewById(R.id.checkbox_travel_notification);
			travelNotification.setChecked(daoSettings.isTravelNotificationAllowed());
			travelNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					daoSettings.setUseTravelNotification(isChecked);
				}
			});

			CheckBox receiveRequests = (CheckBox) rootView.findViewById(R.id.checkbox_receive_requests);
			User user = DaoUser.getDaoUser().getUser();
			// The checkbox starts from the user as read when the view is built.
			receiveRequests.setChecked(user.getReceiveNotif());
			receiveRequests.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The user is read again on each change, so the save starts from the currently
					// stored object rather than the one read when the view was built.
					DaoUser daoUser = DaoUser.getDaoUser();
					User user = daoUser.getUser();
					user.setReceiveNotif(isChecked);
					daoUser.saveUser(user);
				}
			});
			return rootView;
		}
	}
}
