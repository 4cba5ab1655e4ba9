/*
 * Shows the end-of-travel screen: the contacts who were to be notified, whether every notification
 * went out, a retry button and the time since the travel started. The activity hosts
 * PlaceholderFragment, which reads DaoContact to fill the contact list and hands the raw list back
 * through setContactsToNotify for the SMS action. Between onStart and onStop the fragment listens
 * for a local retry-result broadcast, which re-runs checkErrorNotifcation with a toast. Menu
 * actions open settings, write an SMS, dial, or navigate up.
 */
package com.fenretro;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenretro.ads.CustomAdView;
import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.contact.ContactManager;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.dao.DaoUser;
import com.fenretro.service.ReceiveGeofenceTransitionsIntentService;
import com.fenretro.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EndOfTravelActivity extends ActionBarActivity {

    /**
     * Set by the fragment in onCreateView. It is null until then, and while it is null the SMS and
     * call actions do nothing.
     */
    private List<ContactPhoneNumber> contactsToNotify;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_of_travel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment already added, so adding it
        // only on first creation avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.end_of_travel, menu);
        final MenuItem itemCall = menu.findItem(R.id.action_call);
        // The call action is only offered when there is exactly one contact to notify, because it
        // always dials the first one.
        itemCall.setVisible(DaoContact.getDaoContact(this).getPhoneNumberListToNotify().size() == 1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Util.openMessageSettings(getApplicationContext());
                return true;
            case R.id.action_write_sms:
                if (contactsToNotify != null) {
                    // Addresses every number in contactsToNotify; the second argument passed is
                    // null.
                    final Intent smsIntent = Util.createSMSIntent(Util.getPhoneNumbersFromContactList(contactsToNotify), null);
                    startActivity(smsIntent);
                }
                return true;
            case R.id.action_call:
                if (contactsToNotify != null) {
                    // Reads the list from DaoContact again rather than contactsToNotify; the item
                    // is only shown when that list holds one contact.
                    final Intent callIntent = Util.createCallIntent(DaoContact.getDaoContact(this).getPhoneNumberListToNotify().get(0).getPhoneNumber(), null);
                    startActivity(callIntent);
                }
                return true;
            case android.R.id.home:
                // getCallingActivity is null unless this activity was started for a result. In
                // that case up navigation opens MainActivity instead of going back.
                ComponentName parentActivity = getCallingActivity();
                if (parentActivity == null) {
                    openMainActivity(null);
                } else {
                    super.onBackPressed();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * The View argument is ignored, so callers may pass null as up navigation does.
     */
    public void openMainActivity(final View view) {
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int userId = DaoUser.getDaoUser().getUser().getId();
        // Cancels the notification whose id is userId*100+5; for user 3 that is 305.
        mNotificationManager.cancel((userId * 100) + 5);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void setContactsToNotify(final List<ContactPhoneNumber> contactsToNotify) {
        this.contactsToNotify = contactsToNotify;
    }

    public List<ContactPhoneNumber> getContactsToNotify() {
        return contactsToNotify;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The hardware menu key opens destination settings instead of showing the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Util.openDestinationSettings(getApplicationContext());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        /**
         * Kept so the refresh and duration methods can find views after onCreateView returns.
         */
        View rootView;
        ContactManager contactManager;
        ArrayAdapter<String> notifiedContactsAdapter;
        List<ContactPhoneNumber> contactsToNotify;
        BroadcastReceiver receiver;
        private CustomAdView adView;


        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_end_of_travel, container, false);
            // The lifecycle methods below guard against a null ad view.
            adView = Util.toggleAds(rootView, R.id.endOfTravelLayout, getActivity(), EndOfTravelActivity.class.getName());

            contactManager = new ContactManager();
            // contactCnt is the number of distinct names listed and picks the plural form.
            // checkErrorNotifcation then rewrites the same text, using the count of phone numbers
            // to notify.
            int contactCnt = initializeNotifiedContactList(rootView);
            TextView destinationTextView = (TextView) rootView.findViewById(R.id.destinationTextView);
            String eotContactInfo = getResources().getQuantityString(R.plurals.eotContactInfo, contactCnt);
            destinationTextView.setText(eotContactInfo);
            checkErrorNotifcation();
            // Create broadcast receiver (registered in onStart)
            createNotifReceiver();
            // Called last, after the list and status views are set up.
            createTextViewTravelDuration();
            return rootView;
        }

        /**
         * The view stays hidden unless a start date is stored. For 2 h 5 min elapsed, the
         * difference is 7,500,000 ms, which gives nbHours 2, a remainder of 300,000 ms, nbMinutes
         * 5 and the text "(2h05min)". 45 minutes gives "(45min)" and exactly 3 h gives "(3h)".
         * Under one minute leaves the text empty, but the view is still made visible.
         */
        private void createTextViewTravelDuration() {
            TextView durationTextView = (TextView) rootView.findViewById(R.id.textViewDuration);
            durationTextView.setVisibility(View.GONE);
            if (DaoInternalSettings.getDaoInternalSettings(getActivity()).isStartTravelDateSet()) {
                String travelDuration = "";
                final Date startDate = DaoInternalSettings.getDaoInternalSettings(getActivity()).getStartTravelDate();
                final Date endDate = new Date(System.currentTimeMillis());
                long different = endDate.getTime() - startDate.getTime();
                long nbHours = TimeUnit.MILLISECONDS.toHours(different);
                // Removing the whole hours leaves only the minutes part of the difference.
                different = different - TimeUnit.HOURS.toMillis(nbHours);
                long nbMinutes = TimeUnit.MILLISECONDS.toMinutes(different);
                if (nbHours != 0 || nbMinutes != 0) {
                    travelDuration = "(";
                    travelDuration += nbHours != 0 ? nbHours + "h" : "";
                    travelDuration += nbMinutes != 0 ? String.format("%02d", nbMinutes) + "min" : "";
                    travelDuration += ")";
                }
                durationTextView.setText(travelDuration);
                durationTextView.setVisibility(View.VISIBLE);
            }
        }

        private void createNotifReceiver() {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // A refresh triggered by a broadcast also shows a toast if any number is still
                    // not notified.
                    checkErrorNotifcation(true);

                }
            };
        }

        @Override
        public void onStart() {
            super.onStart();
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(receiver,
                            new IntentFilter("com.fenretro.ACTION_RETRY_SEND_RESULT"));
        }

        @Override
        public void onStop() {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(receiver);
            super.onStop();
        }


        private void checkErrorNotifcation() {
            checkErrorNotifcation(false);
        }

        /**
         * The state comes from DaoContact alone. An empty not-notified list shows the approved
         * icon, hides retry and shows the normal text. Otherwise the error icon, retry button and
         * error text appear. contactCnt counts every phone number to notify, so a contact with two
         * numbers counts twice.
         */
        private void checkErrorNotifcation(final boolean showToast) {
            int contactCnt = DaoContact.getDaoContact(getActivity()).getPhoneNumberListToNotify().size();
            ImageView imgView = (ImageView) rootView.findViewById(R.id.imgApproved);
            final Button retrybtn = (Button) rootView.findViewById(R.id.buttonRetry);
            TextView destinationTextView = (TextView) rootView.findViewById(R.id.destinationTextView);
            if (DaoContact.getDaoContact(getActivity()).getPhoneNumberListNotNotified().size() == 0) {
                imgView.setImageResource(R.drawable.id_accepted);
                retrybtn.setVisibility(View.GONE);
                destinationTextView.setText(getResources().getQuantityString(R.plurals.eotContactInfo, contactCnt));
            } else {
                imgView.setImageResource(R.drawable.ic_wrong);
                retrybtn.setVisibility(View.VISIBLE);
                // The listener is set again on each check. Each click starts
                // ReceiveGeofenceTransitionsIntentService with the RETRY_NOTIF action.
                retrybtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent mServiceIntent = new Intent(getActivity(), ReceiveGeofenceTransitionsIntentService.class);
                        mServiceIntent.setAction("RETRY_NOTIF");
                        getActivity().startService(mServiceIntent);

                    }
                });
                destinationTextView.setText(getResources().getQuantityString(R.plurals.eotContactNotifError, contactCnt));
                if (showToast) {
                    Toast.makeText(getActivity(), R.string.ticker_all_contacts_notification_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Init the list of contacts to notify
         *
         * @param rootView
         */
        private int initializeNotifiedContactList(final View rootView) {
            DaoContact daoContact = DaoContact.getDaoContact(getActivity());
            List<ContactPhoneNumber> contactsToNotify = daoContact.getPhoneNumberListToNotify();
            // The activity receives the full number list, not the deduplicated names, for its SMS
            // action.
            if (getActivity() instanceof EndOfTravelActivity) {
                ((EndOfTravelActivity) getActivity()).setContactsToNotify(contactsToNotify);
            }
            ArrayList<String> displayContactToNotify = new ArrayList<String>();
            HashSet<String> values = new HashSet<String>();
            for (ContactPhoneNumber contactPhoneNumber : contactsToNotify) {
                // find contact in DB to retrieve the corresponding displayName
                if (contactPhoneNumber != null) {
                    Contact contact = daoContact.getContactById(contactPhoneNumber.getIdContact());
                    if (contact != null) {
                        values.add(contact.getDisplayName());
                    } else {
                        values.add(contactPhoneNumber.getPhoneNumber());
                    }
                }
            }
            List<String> sortedList = new ArrayList<String>(values);
            Collections.sort(sortedList);

            displayContactToNotify.addAll(sortedList);

            notifiedContactsAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.list_layout_center_orange, displayContactToNotify);

            ListView listView = (ListView) rootView.findViewById(R.id.listView1);
            listView.setAdapter(notifiedContactsAdapter);
            return values.size();
        }


        @Override
        public void onPause() {
            // Forwards the fragment's pause, resume and destroy to the ad view when one exists.
            if (adView != null) {
                adView.pause();
            }
            super.onPause();
        }


        @Override
        public void onResume() {
            if (adView != null) {
                adView.resume();
            }
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (adView != null) {
                adView.destroy();
            }
        }
    }

}
