/*
 * Lets the user pick contacts who do not have the app and sends each one an SMS invitation. The
 * activity hosts a single fragment, sets up the toolbar, and handles the menu, the menu key and up
 * navigation. The nested fragment builds two item lists from the contact manager and hands them to
 * a two-list layout. When the send button is pressed, it collects the phone numbers of the
 * selected entries and sends them only after the SEND_SMS permission check. Item is the element
 * type shared by both lists.
 */
package com.fenretro;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Toast;

import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.contact.ContactManager;
import com.fenretro.dialog.BackHomeDialogs;
import com.fenretro.layout.BackHomeContactListLayout;
import com.fenretro.util.Util;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InvitationActivity extends ActionBarActivity {

    /**
     * A new fragment is created on every onCreate, but it is added to the container only when
     * there is no saved state.
     */
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout may have no toolbar; in that case no action bar is set and no up arrow is
        // shown.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        fragment = new PlaceholderFragment();

        // On recreation the fragment manager restores the fragment it added before, so adding
        // another here would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this activity go
        // through its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public Intent getSupportParentActivityIntent() {

        // Any non-null calling-activity extra, whatever its value, sends up navigation to
        // MainActivity. Without the extra, the parent declared for this activity is used through
        // the superclass.
        String fromActivityName = getIntent().getStringExtra(getString(R.string.extra_calling_activity));
        if (fromActivityName != null) {
            return new Intent(this, MainActivity.class);
        }

        return super.getSupportParentActivityIntent();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.invitation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; every other item, including home/up, goes to the
        // superclass.
        boolean result = false;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Util.openMessageSettings(this.getApplicationContext());
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The hardware menu key opens destination settings, while the action bar settings
                // item opens message settings.
                Util.openDestinationSettings(this.getApplicationContext());
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Left list: one entry per phone number of each contact without the app; filled by
         * initializeInvitationContactLists.
         */
        ArrayList<Item> guiContacts;
        /**
         * Right list of invitees; it starts empty and is given to the layout together with
         * guiContacts.
         */
        ArrayList<Item> invitationGuiContacts;

        ContactManager contactManager;

        ClearableEditText mContactEditTxt;
        BackHomeContactListLayout listdoubleView;

        View rootView;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_invitation, container, false);

            contactManager = new ContactManager();
            // Must run before setLists below, because it creates the two lists the layout
            // receives.
            initializeInvitationContactLists();

            Button sendButton = (Button)rootView.findViewById(R.id.sendButton);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendInvitationAction(v);
                }
            });

            mContactEditTxt = (ClearableEditText) rootView.findViewById(R.id.inputDoubleSearchText);

            listdoubleView = (BackHomeContactListLayout) rootView.findViewById(R.id.listDouble);
            listdoubleView.setLists(guiContacts,invitationGuiContacts);

            listdoubleView.setSearchBarHintText(getString(R.string.search_bar_text_invitation));
            listdoubleView.setEmptyTextRightList(getString(R.string.empty_left_text_view_invitation));

            // Closes the search input whenever the lists change
            listdoubleView.setOnListChangeListener(new BackHomeContactListLayout.ListChangeListener() {
                @Override
                public void onListChangeListener() {
                    if (mContactEditTxt != null)
                    {
                        // Sends the Done editor action to the search field as if the user had
                        // pressed it; the null check covers a layout without that field.
                        mContactEditTxt.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    }
                }
            });

            return rootView;
        }

        /**
         * If the right list is empty, only a toast is shown. Otherwise the numbers are gathered
         * into a fixed list before the permission check, so the callback, which may run later,
         * works on that snapshot.
         */
        public void sendInvitationAction(View v)
        {
            if(listdoubleView.getItemsRightCount() == 0)
            {
                Toast.makeText(getActivity(), this.getString(R.string.no_contact_invitation_msg), Toast.LENGTH_SHORT).show();
            }
            else
            {
                final SmsManager smsManager = SmsManager.getDefault();

                final String invitationText = Util.getInvitationText(this.getActivity());
                final List<String> phoneNumbers = new ArrayList<String>();
                for(Item guiContact : listdoubleView.getSelectedItems())
                {
                    // Only GuiContact items carry a phone number; other Item types and entries
                    // with a null number are skipped.
                    if(guiContact instanceof GuiContact)
                    {
                        final GuiContact guiContactFinal = ((GuiContact)guiContact);
                        if(guiContactFinal.getPhoneNumber()!= null)
                        {
                            Log.d(this.getClass().getName(), "Invitation text : "+invitationText+", to phone number : "+guiContactFinal.getPhoneNumber());
                            phoneNumbers.add(guiContactFinal.getPhoneNumber());
                        }

                    }
                }

                // The SEND_SMS permission is checked once for all the selected contacts (Dexter
                // takes one request at a time). A grant sends one message to each, and a denial
                // silently drops the invitations.
                Dexter.checkPermission(new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        for (String phoneNumber : phoneNumbers) {
                            // One sendTextMessage call per number, with no sent or delivery
                            // intents, so the outcome is not reported back; three selected numbers
                            // mean three calls.
                            smsManager.sendTextMessage(phoneNumber,null,invitationText,null,null);
                        }
                    }

                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    // The dialog cannot be dismissed with back or an outside tap. Its OK button
                    // calls continuePermissionRequest, which lets the system permission prompt
                    // appear.
                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                        BackHomeDialogs.getGenericAlertDialogBuilder(PlaceholderFragment.this.getActivity(),
                                PlaceholderFragment.this.getContext().getString(R.string.information),
                                PlaceholderFragment.this.getContext().getString(R.string.notificationMerchandising),
                                true).setCancelable(false).setPositiveButton(PlaceholderFragment.this.getContext().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        token.continuePermissionRequest();
                                    }
                                }).create().show();
                    }
                }, Manifest.permission.SEND_SMS);

                // Runs as soon as the permission check is started, without waiting for its result.
                Toast.makeText(getActivity(), PlaceholderFragment.this.getString(R.string.invitation_sent_info), Toast.LENGTH_LONG).show();

                // Empties the selection so the next send starts with no recipients.
                listdoubleView.clearContactsRight();
            }
        }

        /**
         * Rebuilds both lists from scratch, leaving the right list empty. Each number whose
         * getHasAppli() is false becomes its own entry named after the contact. If the contact has
         * more than one number in total, the entry is flagged to show its number. Example: a
         * contact with number A (has the app) and number B (no app) yields one entry for B with
         * the number shown, because the count includes A.
         */
        public void initializeInvitationContactLists()
        {
            invitationGuiContacts = new ArrayList<Item>();
            guiContacts = new ArrayList<Item>();

            for(Contact contact : contactManager.getContacts())
            {
                boolean hasSeveralNumber = false;

                if(contact.getContactPhoneList().size() > 1){
                    hasSeveralNumber = true;
                }

                for(ContactPhoneNumber phone : contact.getContactPhoneList())
                {
                    if(!phone.getHasAppli()) {
                        GuiContact guiContact = new GuiContact();
                        guiContact.setDisplayName(contact.getDisplayName());
                        guiContact.setPhoneNumber(phone.getPhoneNumber());
                        if (hasSeveralNumber){
                            guiContact.setDisplayPhoneNumber(true);
                        }

                        guiContacts.add(guiContact);
                    }
                }
            }
        }
    }
}
