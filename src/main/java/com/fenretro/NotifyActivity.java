/*
 * Lets the user choose a destination from a spinner and the contacts to notify from a two-list
 * picker, then starts a tracked trip or a finished-travel run. The activity hosts
 * PlaceholderFragment and forwards the start button and activity results to it. The fragment
 * builds the contact lists from the contact manager, with the most-notified numbers first. It also
 * pre-selects the contacts saved with the nearest stored back-home location within 300 m. Starting
 * runs a chain: selected contacts, high-accuracy positioning, a wifi prompt, the location
 * permission, the SMS permission, then startTravel. startTravel saves the current position with
 * its contacts, prunes old entries to keep the history at 20, and hands the geofence, contacts and
 * message to Util before opening TravelStatusActivity.
 */
package com.fenretro;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenretro.bean.BackhomeLocation;
import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.bean.Message;
import com.fenretro.bean.SimpleGeofence;
import com.fenretro.bean.User;
import com.fenretro.contact.ContactManager;
import com.fenretro.dao.DaoBackhomeLocation;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.dao.DaoMessage;
import com.fenretro.dao.DaoSimpleGeofence;
import com.fenretro.dao.DaoUser;
import com.fenretro.dialog.BackHomeDialogs;
import com.fenretro.gcmclient.GCMClient;
import com.fenretro.gcmclient.exception.AuthenticationException;
import com.fenretro.layout.BackHomeContactListLayout;
import com.fenretro.layout.SpinnerBackHomeAdapter;
import com.fenretro.location.LocationRequester;
import com.fenretro.service.ReceiveGeofenceTransitionsIntentService;
import com.fenretro.util.Util;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Thin host activity: the layout buttons call its public methods by view, and the trip logic is
 * delegated to the single fragment it keeps in the container.
 */
public class NotifyActivity extends ActionBarActivity {
    /**
     * Shared with eotStart and onActivityResult, which both call into it, so it must point at the
     * fragment actually shown in R.id.container.
     */
    PlaceholderFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar is optional in the layout; without it no support action bar is set and the
        // Up arrow is not shown.
        if(toolbar != null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        // When the activity is restored, the fragment manager has already put the restored
        // fragment back in the container, so that one is used.
        fragment = savedInstanceState == null ? new PlaceholderFragment()
                : (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment is added only on a fresh start; adding it again after a restore would stack
        // a second fragment over the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

     
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode, not requestCode, and only code 90 is forwarded. Results of
        // the fragment's startActivityForResult calls also land here, and super is not called, so
        // the fragment's own callback is not reached and forwarding is done by hand.
        switch (resultCode) {
            case 90:
                // locationUpdate only stores the returned id; onResume applies it to the spinner
                // when the fragment comes back to the front.
                fragment.locationUpdate(data);
                break;
        }
    }

     
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notify_activity, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean handled = true;
        int id = item.getItemId();

        // The settings item opens message settings, not destination settings, which the hardware
        // menu key opens in onKeyDown.
        if (id == R.id.action_settings) {
            Util.openMessageSettings(this.getApplicationContext());
        }
        else if (id == android.R.id.home)
        {
            // Up is handled as a plain Back press, so the previous screen in the stack is shown
            // rather than a declared parent.
            super.onBackPressed();
        }
        else
        {
            // Any other item falls through to the framework, which decides whether it was handled.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Before the dispatch, the button may change to the replace text, unless it reads "well
     * arrived". "Well arrived" skips the wifi and GPS checks and goes straight to the permission
     * chain.
     */
    public void eotStart(View view) {
        // The user may be null, in which case the button text is left alone.
        User user = DaoUser.getDaoUser().getUser();
        // A tracked geofence means a trip is already running, so the button shows the replace
        // text. This is skipped while it reads "well arrived", so that text survives for the test
        // below.
        if (user != null && user.getCurrentTrackedGeoFence() != null
                && !getResources().getString(R.string.wellarrived).equals(fragment.buttonHereWeGo.getText()))
        {
            fragment.setHereWeGoButtonText(R.string.go_replace);
        }

        // This check still sees "well arrived" when it was set, because the text change above is
        // only made when it was not.
        if(getResources().getString(R.string.wellarrived).equals(fragment.buttonHereWeGo.getText())){
            fragment.startTravelCheckPermissions();
        } else {
            fragment.eotStart();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The hardware menu key opens destination settings instead of showing the options menu;
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            Util.openDestinationSettings(this.getApplicationContext());
            handled = true;
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    
    // This method is to go on the "setting" menu
    public void goToSettings(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        Bundle bundle = new Bundle();
        // SettingsActivity reads this "condition" extra to decide how it opens.
        bundle.putInt("condition", 2);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openDestinationActivity(View view) {
        Intent intent = new Intent(this, DestinationActivity.class);
        // Gives DestinationActivity the simple name of the calling screen under the
        // calling-activity extra key.
        intent.putExtra(getString(R.string.extra_calling_activity), NotifyActivity.class.getSimpleName());
        startActivity(intent);
    }

    
    // This method is to add a destination or to launch the edition
    public void addDestinationAction(View view) {
        // Once at least one location exists, the button leads to settings to edit them; with none
        // it opens DestinationActivity straight away to create the first.
        if(Util.getLocationNumber(getApplicationContext()) > 0)
        {
            goToSettings(view);
        }
        else
        {
            openDestinationActivity(view);
        }
    }

    
    /**
     * Holds the screen state: the destination spinner, the two contact lists, the current fix and
     * the matched stored location. It also runs the start-travel chain. Static, so it keeps no
     * hidden reference to the activity and must use getActivity.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Upper bound on stored back-home locations, enforced by deleteOldBackHomeLocation before
         * a new one is saved.
         */
        private final static int MAX_BACKHOME_LOCATION_HISTORY = 20;
        /**
         * Contacts shown as selected; filled by initializeAllContactLists and handed to
         * listdoubleView together with allContactsMap.
         */
        ArrayList<Item> selectedContactsMap;
        ArrayList<Item> allContactsMap;
        BackHomeContactListLayout listdoubleView;
        ClearableEditText mContactEditTxt;
        ContactManager contactManager;
        Spinner spinnerLocation;
        /**
         * Items the user typed into the search box. GetContactPhoneList checks membership here to
         * flag those numbers as having no app.
         */
        Set<Item> itemsManuallyAdded = new HashSet<>();
        View rootView;
        // Current position of the user
        Location mCurrentLocation = null;
        // Stored location closest to the current position
        BackhomeLocation mBackhomeLocation = null;
        ProgressBar activityToolbarProgress;
        /**
         * Filled from the CurrentContactsToNotify intent extra. These numbers start in the
         * selected list, skip the location request, and get a GCM notification when the trip
         * starts.
         */
        List<ContactPhoneNumber> mContactsParameteredToBenotified = new ArrayList<ContactPhoneNumber>();
        Button buttonHereWeGo;
        /**
         * -1 means no pending selection; set from an activity result and consumed once in
         * onResume.
         */
        int nextTravelId = -1;
        CheckBox checkBoxMessage;


        public void setNextTravelId(int id) {
            nextTravelId = id;
        }

        public void setHereWeGoButtonText(int resid)
        {
            // Looks the button up in rootView instead of using buttonHereWeGo, because
            // onCreateView calls this before that field is assigned.
            Button btnGo = (Button)rootView.findViewById(R.id.buttonHereWeGo);
            btnGo.setText(resid);
        }

        // Shows the replace text when a geofence is already tracked
        public void checkAndChangeButtonGo(){
            User user = DaoUser.getDaoUser().getUser();
            if (user != null && user.getCurrentTrackedGeoFence() != null)
            {
                setHereWeGoButtonText(R.string.go_replace);
            }
        }

        public void updateLocations(Location currentLocation){
            // A null fix is ignored, so an earlier position and match are kept.
            if (currentLocation != null){
                mCurrentLocation = currentLocation;
                updateBestMatchingLocation(currentLocation);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflated without attaching; the fragment manager adds the view to the container
            // itself.
            rootView = inflater.inflate(R.layout.fragment_notify, container, false);

            // The progress bar belongs to the activity's toolbar, so it is found through the
            // activity. It is shown while a position fix is still awaited.
            activityToolbarProgress = (ProgressBar) getActivity().findViewById(R.id.progress_toolbar);
            if (Util.isPositionServiceActivated(getActivity())) {
                activityToolbarProgress.setVisibility(View.VISIBLE);
            }

            contactManager = new ContactManager();


            // Reads the extras of the activity's launching intent, not fragment arguments, so the
            // same values are seen again in onResume.
            Bundle bundle =  getActivity().getIntent().getExtras();
            Location currentLocation = null;
            ContactPhoneNumber currentContactsToNotify = null;
            if (bundle != null)
            {
                currentLocation = bundle.getParcelable("CurrentBackHomeLocation");
                currentContactsToNotify = bundle.getParcelable("CurrentContactsToNotify");
                // A location passed in by the caller is used at once: it sets mCurrentLocation and
                // looks up the nearest stored location.
                if (currentLocation != null){
                    updateLocations(currentLocation);
                }
                if (currentContactsToNotify != null)
                {
                    // The one contact passed in is preselected; the toast uses the no-destination
                    // text.
                    mContactsParameteredToBenotified.add(currentContactsToNotify);
                    Toast.makeText(getActivity(), R.string.no_destination_msg,
                            Toast.LENGTH_LONG).show();
                }
            }
            // With a location from the intent there is nothing to wait for, so the progress bar is
            // hidden.
            if (currentLocation != null)
            {
                activityToolbarProgress.setVisibility(View.GONE);
            }
            else
            {
                // A fix is requested only when no position is known and no contacts were passed
                // in. Otherwise the progress bar is hidden straight away.
                if (mCurrentLocation == null && mContactsParameteredToBenotified.size() == 0 ){
                    LocationRequester locationRequester = new LocationRequester(getActivity()) {
                        @Override
                        public void onLocationFound(Location currentLocation)
                        {
                            // The log tag is the anonymous subclass's class name.
                            Log.d(this.getClass().getName(), "Location found");
                            if (currentLocation != null){
                                // Qualified with PlaceholderFragment.this because the anonymous
                                // class is not the fragment; this stores the fix and matches a
                                // stored location.
                                PlaceholderFragment.this.updateLocations(currentLocation);
                                activityToolbarProgress.setVisibility(View.GONE);
                            }
                        }
                    };
                } else {
                    activityToolbarProgress.setVisibility(View.GONE);
                }
            }



            // Exact double equality, so this fires only when the matched stored point has the very
            // same coordinates as the current fix. The pre-selection it triggers needs
            // selectedContactsMap to exist, which is built later in this method.
            if (mBackhomeLocation!= null && mCurrentLocation != null
                    && mBackhomeLocation.getLatitude() == mCurrentLocation.getLatitude()
                    && mBackhomeLocation.getLongitude() == mCurrentLocation.getLongitude()){
                updateListViewsWithCurrentLocationFound();
            }


            spinnerLocation = (Spinner) rootView.findViewById(R.id.addressDropDown);
            // Change the button if there is already a destination set
            checkAndChangeButtonGo();

            // Fills the spinner and selects the default geofence; onResume rebuilds it again each
            // time the fragment resumes.
            createLocationMenu();

            DaoSimpleGeofence daoSimpleGeofence = DaoSimpleGeofence.getDaoSimpleGeofence(getActivity());
            List<SimpleGeofence> listOfSimpleGeofence = daoSimpleGeofence.getSimpleGeofence();

            spinnerLocation.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = true;

                    // A count of 1 means the menu holds only "Add destination" (no geofences), so
                    // the only entry can never be picked as a new selection. A touch release opens
                    // DestinationActivity instead, and returning true consumes the touch so the
                    // dropdown stays closed.
                    if(spinnerLocation.getCount() == 1 && event.getAction() == MotionEvent.ACTION_UP){
                        Intent intent = new Intent(getActivity(), DestinationActivity.class);
                        intent.putExtra(getString(R.string.extra_destination_activity_mode), getString(R.string.light_mode));
                        intent.putExtra(getString(R.string.extra_calling_activity), NotifyActivity.class.getSimpleName());
                        // Light mode with the calling-screen name; the outcome comes back through
                        // the activity's onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                    else {
                        // With real entries, false lets the spinner open its dropdown as usual.
                        result = false;
                    }
                    return result;
                }
            });


            spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                    // Change the go button by default & We will modify in next if:
                    buttonHereWeGo.setText(R.string.go);

                    if(position == spinnerLocation.getCount()-1 && spinnerLocation.getCount()  > 1){
                        Intent intent = new Intent(getActivity(), DestinationActivity.class);
                        intent.putExtra(getString(R.string.extra_destination_activity_mode), getString(R.string.light_mode));
                        intent.putExtra(getString(R.string.extra_calling_activity), NotifyActivity.class.getSimpleName());
                        startActivityForResult(intent, 1);
                    }

                    if(position == spinnerLocation.getCount()-2 && spinnerLocation.getCount()  > 1){

                        buttonHereWeGo.setText(R.string.wellarrived);
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Here use the XML of the activity and get the button from here on the onCreateView()
            buttonHereWeGo = (Button)rootView.findViewById(R.id.buttonHereWeGo);

            // The lists must exist before setLists below, which hands them to the two-list view.
            initializeAllContactLists();

            mContactEditTxt = (ClearableEditText) rootView.findViewById(R.id.inputDoubleSearchText);

            listdoubleView = (BackHomeContactListLayout)rootView.findViewById(R.id.listDouble);
            listdoubleView.setOnAddItemListener(new BackHomeContactListLayout.AddItemListener() {
                @Override
                public Item onAddItemListener(String newValue) {
                    // A typed value becomes both name and number, is marked temporary, hides its
                    // number, and is remembered as manually added so it is sent without the app
                    // flag.
                    GuiContact guiContact = new GuiContact();
                    guiContact.setDisplayName(newValue);
                    guiContact.setPhoneNumber(newValue);
                    guiContact.setTmpContact(true);
                    guiContact.setDisplayPhoneNumber(false);
                    itemsManuallyAdded.add(guiContact);
                    return guiContact;
                }
            });
            // The layout gets the list objects built above; later moves between them are made
            // through listdoubleView.
            listdoubleView.setLists(allContactsMap, selectedContactsMap);
            listdoubleView.setEmptyTextRightList(getString(R.string.empty_left_text_view_notify));
            listdoubleView.setSearchBarHintText(getString(R.string.searchContactToNotify));
            listdoubleView.setOnListChangeListener(new BackHomeContactListLayout.ListChangeListener() {
                @Override
                public void onListChangeListener() {
                    if (mContactEditTxt != null) {
                        // After any move between lists, the Done action is fired on the search
                        // field as if the user had pressed it on the keyboard.
                        mContactEditTxt.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    }

                }
            });

            return rootView;
        }

        public void locationUpdate(Intent receivedIntent)
        {
            Bundle extras = receivedIntent.getExtras();
            if (extras != null)
            {
                // The id arrives as a long and is narrowed to int; -1 is both the default for a
                // missing extra and the "nothing to select" marker.
                int returnedId = (int) extras.getLong("com.fenretro.notify.defaultLocationId", -1);
                if (returnedId != -1)
                {
                    setNextTravelId(returnedId);
                }
            }
        }

        @Override
        public void onResume(){
            // The steps run in this order: refresh the button and message checkbox, rebuild the
            // spinner (which resets it to the default geofence), then apply explicit selections on
            // top.
            super.onResume();

            DaoSimpleGeofence daoSimpleGeofence = DaoSimpleGeofence.getDaoSimpleGeofence(getActivity());
            List<SimpleGeofence> listOfSimpleGeofence = daoSimpleGeofence.getSimpleGeofence();

            // Get the spinner from the fragment layout
            spinnerLocation = (Spinner) rootView.findViewById(R.id.addressDropDown);

            // Change the button if there is already a destination set
            checkAndChangeButtonGo();

            // set the message
            handleDefaultUsedMessage();
            // get the address and if there is not, put a sign like: "I'm en here" and "Add location"


            createLocationMenu();

            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null)
            {
                // The id from the launching intent is used directly as a spinner position.
                int currentDefaultLocationId = (int) bundle.getLong("com.fenretro.notify.defaultLocationId", -1);
                if (currentDefaultLocationId != -1)
                {
                    spinnerLocation.setSelection(currentDefaultLocationId);
                }
            }

            // A pending id from an activity result wins over the intent value, since it is applied
            // last. It is cleared so a later resume does not reapply it.
            if (nextTravelId != -1)
            {
                spinnerLocation.setSelection(nextTravelId);
                nextTravelId = -1;
            }
        }

        private void createLocationMenu(){


            DaoSimpleGeofence daoSimpleGeofence = DaoSimpleGeofence.getDaoSimpleGeofence(getActivity());
            SimpleGeofence defaultSimpleGeofence = daoSimpleGeofence.getDefaultSimpleGeofence();
            List<SimpleGeofence> listOfSimpleGeofence = daoSimpleGeofence.getSimpleGeofence();

            spinnerLocation = (Spinner) rootView.findViewById(R.id.addressDropDown);


            List<String> menuNames = new ArrayList<String>();
            int currentLocationPosition = 0;
            int locationPosition = 0;
            if (listOfSimpleGeofence != null && listOfSimpleGeofence.size() > 0)
            {
                for (SimpleGeofence geofence : listOfSimpleGeofence )
                {
                    menuNames.add(geofence.getAddressName());
                    // Ids are compared with equals, so boxed ids with equal values still match.
                    if((defaultSimpleGeofence != null) && defaultSimpleGeofence.getId().equals(geofence.getId()))
                    {
                        currentLocationPosition = locationPosition;
                    }

                    locationPosition ++;
                }
            }
            if (!menuNames.isEmpty()){
                menuNames.add(getString(R.string.imhere));
            }
            menuNames.add(getString(R.string.add_destination));


            SpinnerBackHomeAdapter dataAdapter = new SpinnerBackHomeAdapter(getActivity(), R.layout.backhome_spinner_item ,
                    R.layout.spinner_row,menuNames,spinnerLocation);



            spinnerLocation.setAdapter(dataAdapter);
            spinnerLocation.setVisibility(View.VISIBLE);

            // Selecting here fires onItemSelected, which resets or changes the start button text.
            spinnerLocation.setSelection(currentLocationPosition);
        }


        /**
         * Copies the contacts saved with the matched location into the selected list, but only
         * while that list is empty, so a selection the user already made is never overwritten.
         * Shares the fragment lock with initializeAllContactLists.
         */
        private synchronized void updateListViewsWithCurrentLocationFound(){
            if (mBackhomeLocation != null){
                if (selectedContactsMap != null && selectedContactsMap.size() == 0){ // selected list is still empty
                    List<Item> listOfItemsToMove = new ArrayList<Item>();
                    for (BackhomeLocation.BackhomeLocationContact backhomeLocationContact : mBackhomeLocation.getSetOfBackHomeLocationContact()){
                        Item foundItem = findContactInItemList(backhomeLocationContact, allContactsMap);
                        if (foundItem != null){
                            listOfItemsToMove.add(foundItem);
                        }
                    }
                    if (listOfItemsToMove.size() > 0){
                        listdoubleView.moveContactsToRight(listOfItemsToMove);
                    }
                }
            }
        }

        /**
         * Null-safe equality: two nulls are equal; a null first argument against a non-null second
         * is not; otherwise the first object's equals decides.
         */
        private boolean equals(Object o1, Object o2){
            return (o1 == null && o2 == null) || (o1 != null && o1.equals(o2));
        }

        /**
         * Looks in two passes for the item holding a saved contact: first number and display name
         * must both match, then number alone. The first hit in iteration order is returned,
         * section items are skipped by the type check, and null means no match.
         */
        private Item findContactInItemList(BackhomeLocation.BackhomeLocationContact backHomeLocationContact,
                                           Collection<Item> listContact){
            Iterator<Item> itemIterator = listContact.iterator();
            // first try to get exact match on number and display name
            while (itemIterator.hasNext()){
                Item item = itemIterator.next();
                if (item instanceof GuiContact) {
                    GuiContact contactCurrent = (GuiContact) item;
                    if (equals(contactCurrent.getPhoneNumber(), backHomeLocationContact.getPhoneNumber()) &&
                            equals(contactCurrent.getDisplayName(), backHomeLocationContact.getContactName())) {
                        return item;
                    }
                }
            }
            // try to get match on phone number
            itemIterator = listContact.iterator();
            while (itemIterator.hasNext()){
                Item item = itemIterator.next();
                if (item instanceof GuiContact) {
                    GuiContact contactCurrent = (GuiContact) item;
                    if (equals(contactCurrent.getPhoneNumber(), backHomeLocationContact.getPhoneNumber())) {
                        return item;
                    }
                }
            }
            return null;
        }

        /**
         * Picks the stored location nearest to the fix, counting only those strictly closer than
         * 300 m. For example, stored points at 120 m and 80 m give the 80 m one; if all are 300 m
         * or farther, mBackhomeLocation keeps its earlier value instead of being cleared.
         */
        private void updateBestMatchingLocation(Location currentLocation){
            DaoBackhomeLocation daoBackhomeLocation = DaoBackhomeLocation.getDaoBackhomeLocation(getActivity());
            List<BackhomeLocation> listOfBackhomeLocations = daoBackhomeLocation.readListOfLocation();
            BackhomeLocation backhomeLocationFound = null;
            float shortestDistance = 300f; // locations farther than 300 m are ignored
            for (BackhomeLocation backhomeLocationCurrent : listOfBackhomeLocations){
                // The provider string is only a label; the Location just carries coordinates for
                // distanceTo.
                Location tmpLocation = new Location("Tmp");
                tmpLocation.setLatitude(backhomeLocationCurrent.getLatitude());
                tmpLocation.setLongitude(backhomeLocationCurrent.getLongitude());
                float currentDistance = currentLocation.distanceTo(tmpLocation);
                if (currentDistance < shortestDistance){
                    shortestDistance = currentDistance;
                    backhomeLocationFound = backhomeLocationCurrent;
                }
            }
            if (backhomeLocationFound != null){
                mBackhomeLocation = backhomeLocationFound;
            }
        }

        /**
         * Turns the selected list into phone numbers to notify, skipping section items. Temporary
         * items get a new ContactPhoneNumber. Others are matched against the contact manager by
         * number and display name, and each matching phone of each matching contact is added.
         */
        public Set<ContactPhoneNumber> GetContactPhoneList()
        {
            Set<ContactPhoneNumber> allSelectedContactPhone = new HashSet<ContactPhoneNumber>();

            List<Contact> allContact = contactManager.getContacts();
            for(Item item : listdoubleView.getSelectedItems())
            {
                if(!item.isSection())
                {
                    // Every non-section item is cast to GuiContact; both lists hold only
                    // GuiContact and SectionItem entries built in this class.
                    GuiContact contactItem = (GuiContact) item;
                    if(contactItem.isTmpContact())
                    {
                        ContactPhoneNumber phone = new ContactPhoneNumber();
                        phone.setPhoneNumber(contactItem.getPhoneNumber());
                        // Only items typed into the search box are flagged as having no app.
                        // Temporary contacts that came from the launching intent are not in this
                        // set, so they are flagged as having it.
                        if(itemsManuallyAdded.contains(contactItem)) {
                            phone.setHasAppli(false);
                        }
                        else {
                            phone.setHasAppli(true);
                        }
                        phone.setTmpContact(true);
                        allSelectedContactPhone.add(phone);
                    }
                    else {
                        for (Contact contact : allContact) {
                            for (ContactPhoneNumber phone : contact.getContactPhoneList()) {
                                // Both number and display name must match, so two address-book
                                // entries sharing a number still resolve to the right contact.
                                if (phone.getPhoneNumber().equals(contactItem.getPhoneNumber()) && contact.getDisplayName().equals(contactItem.getDisplayName())) {
                                    allSelectedContactPhone.add(phone);
                                }
                            }
                        }
                    }
                }
            }
            return allSelectedContactPhone;
        }

        /**
         * Sets the custom-message checkbox: checked when the chosen message is not the default
         * one, and enabled only when the personalized message has text.
         */
        public void handleDefaultUsedMessage() {
            DaoMessage daoMessage = DaoMessage.getDaoMessage(getActivity());
            Message personalizedMessage = daoMessage.readPersonalizedMessage();
            Message choosedMessage = daoMessage.readChoosenMessage();

            // Trimmed so a message of only spaces counts as empty and leaves the checkbox
            // disabled.
            String stringMessage = personalizedMessage.getMessage().trim();


            checkBoxMessage = (CheckBox) rootView.findViewById(R.id.checkbox_use_custom_message);


            if (choosedMessage.getIsDefault()) {
                checkBoxMessage.setChecked(false);
            }
            else {
                checkBoxMessage.setChecked(true);
            }


            //If the user haven't choose an message disable the check box
            if (!stringMessage.equals("")) {
                checkBoxMessage.setEnabled(true);
            }
            else {
                checkBoxMessage.setEnabled(false);
            }
        }

        public void eotStart()
        {
            // The chain continues only with at least one selected item; otherwise the user gets
            // the no-contact toast.
            if (listdoubleView != null && listdoubleView.getSelectedItems() != null && listdoubleView.getSelectedItems().size() != 0) {
                // Check if gps position is activated. If not ask user for activation.
                if (!Util.isPositionServiceHighAccuracyActivated(getActivity())){
                    Util.showGPSDisabledAlertToUser(getActivity(),getString(R.string.gps_high_accuracy_needed));
                }
                else
                {
                    WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                    // The wifi prompt appears only when wifi is off and the user has not ticked
                    // the option to hide it. The Runnable resumes the chain after the dialog.
                    if (!wifi.isWifiEnabled() && !DaoInternalSettings.getDaoInternalSettings(getActivity()).isDontShowWifiActivationMessageChecked()) {
                        Util.showWifiActivationAlertToUser(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                startTravelCheckPermissions();
                            }
                        }, true);
                    }
                    else
                    {
                        startTravelCheckPermissions();
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.no_contact_msg,
                        Toast.LENGTH_LONG).show();
            }
        }

        private void startTravelCheckPermissions(){

            // Every start goes through the GPS permission step first, which then leads to the SMS
            // step.
            startTravelCheckGPSPermissions();
        }

        private void startTravelCheckGPSPermissions(){
            // Runtime permissions apply from Android M on. On older versions the chain jumps
            // straight to startTravel, skipping the SMS check as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // "Well arrived" does not track a geofence, so the fine-location request is
                // skipped.
                if(getResources().getString(R.string.wellarrived).equals(buttonHereWeGo.getText())){

                    startTravelCheckSmsPermissions();

                } else {
                    Dexter.checkPermission(new PermissionListener() {


                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            startTravelCheckSmsPermissions();
                        }

                        // On denial the chain simply stops, with no message to the user.
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                            // The rationale dialog cannot be dismissed, and its OK button resumes
                            // the pending request so the system permission dialog is shown.
                            BackHomeDialogs.getGenericAlertDialogBuilder(getActivity(), getContext().getString(R.string.GPS_activation_dialog_title),
                                    getContext().getString(R.string.GPS_permission_needed), true)
                                    .setCancelable(false).setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int id) {
                                    token.continuePermissionRequest();
                                }
                            }).create().show();
                        }

                    }, Manifest.permission.ACCESS_FINE_LOCATION);
                }

            } else {
                startTravel();
            }
        }

        private void startTravelCheckSmsPermissions(){
            // SMS permission is asked for only on M and above, and only when at least one selected
            // number is flagged as having no app; otherwise the chain goes straight to
            // startTravel.
            boolean sendMessage = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Set<ContactPhoneNumber> list = null;
                // GetContactPhoneList always returns a set, so the null check below never fails.
                list = GetContactPhoneList();
                if (list != null) {
                    for (ContactPhoneNumber contactPhone : list) {
                        if (!contactPhone.getHasAppli()) {
                            sendMessage = true;
                            break;
                        }
                    }
                }
            }

            if(sendMessage){
                Dexter.checkPermission(new PermissionListener() {


                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        startTravel();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                        // Same rationale pattern as the GPS step, with the information title and
                        // notification text.
                        BackHomeDialogs.getGenericAlertDialogBuilder(getActivity(), getContext().getString(R.string.information),
                                getContext().getString(R.string.notificationMerchandising), true)
                                .setCancelable(false).setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int id) {
                                token.continuePermissionRequest();
                            }
                        }).create().show();
                    }

                }, Manifest.permission.SEND_SMS);

            } else {
                startTravel();
            }
        }

        public void startTravel()
        {
            // For example, two geofences give 4 entries, so a selected id of 3 is "Add
            // destination" and there is no destination to start.
            long selectedLocation = spinnerLocation.getSelectedItemId();

            if (selectedLocation == (spinnerLocation.getCount()-1)) { // "Add destination" is selected so no destination is available
                Toast.makeText(getActivity(), getString(R.string.no_destination_msg),
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                DaoSimpleGeofence daoSimpleGeofence = DaoSimpleGeofence.getDaoSimpleGeofence(getActivity());
                List<SimpleGeofence> listOfSimpleGeofence = daoSimpleGeofence.getSimpleGeofence();
                // A selection only counts if at least one geofence is stored; otherwise the
                // no-destination toast is shown.
                if (listOfSimpleGeofence != null && listOfSimpleGeofence.size() > 0) {

                    Intent intent = new Intent(getActivity(), TravelStatusActivity.class);


                    // Get the user info and check if the geofence is already set
                    User user = DaoUser.getDaoUser().getUser();
                    // The user is read without a null check here. Any geofence already tracked is
                    // removed before the new trip or the finished run starts.
                    if (user.getCurrentTrackedGeoFence() != null){
                        Util.removeCurrentTrackedGeofence(getActivity());
                    }


                    // The number set is rebuilt from the current selection; an empty one ends with
                    // the no-contact toast.
                    Set<ContactPhoneNumber> setOfContactPhone = GetContactPhoneList();
                    if(setOfContactPhone != null && setOfContactPhone.size() > 0){

                        Message messageToSend;
                        // If checkBox is checked then we use chosed message, overwise the default
                        if(checkBoxMessage.isChecked()){
                            messageToSend = DaoMessage.getDaoMessage(getActivity()).readChoosenMessage();
                        } else {
                            messageToSend = DaoMessage.getDaoMessage(getActivity()).readDefaultMessage();
                        }

                        // The position is saved with its contacts only when a fix is known, so the
                        // next visit nearby can pre-select them.
                        if(mCurrentLocation != null)
                        {
                            BackhomeLocation backhomeLocation;
                            // A matched stored location is reused, moving it to the new
                            // coordinates and replacing its contacts. A new one first prunes the
                            // history so the store stays at the cap after this save.
                            if (mBackhomeLocation != null){
                                backhomeLocation = mBackhomeLocation;
                            }
                            else
                            {
                                backhomeLocation = new BackhomeLocation();
                                // This is a new location so we need to delete an old one if there is too much
                                deleteOldBackHomeLocation();
                            }

                            backhomeLocation.setLatitude(mCurrentLocation.getLatitude());
                            backhomeLocation.setLongitude(mCurrentLocation.getLongitude());
                            Set<BackhomeLocation.BackhomeLocationContact> setOfLocationContact = new HashSet<BackhomeLocation.BackhomeLocationContact>();
                            for (ContactPhoneNumber contactPhoneNumber : setOfContactPhone){
                                // Temporary numbers are left out because they have no address-book
                                // contact to match on later. For the others, getContact supplies
                                // the saved display name.
                                if (!contactPhoneNumber.isTmpContact()) { // manual contact is not saved we cannot found it
                                    setOfLocationContact.add(new BackhomeLocation.BackhomeLocationContact(contactPhoneNumber.getPhoneNumber(),
                                            contactPhoneNumber.getContact().getDisplayName()));
                                }
                            }
                            backhomeLocation.setSetOfBackHomeLocationContact(setOfLocationContact);

                            // Save this location
                            DaoBackhomeLocation daoBackhomeLocation = DaoBackhomeLocation.getDaoBackhomeLocation(getActivity());
                            daoBackhomeLocation.addOrUpdateLocation(backhomeLocation);
                        }


                        // "Well arrived" ends travel at once: Util gets the contacts and message,
                        // and the transitions service is started with START_FINISHED_TRAVEL. No
                        // status screen is opened.
                        if(getResources().getString(R.string.wellarrived).equals(buttonHereWeGo.getText())){

                            Util.startFakeEndTravel(getActivity(),setOfContactPhone,messageToSend);
                            Intent mServiceIntent = new Intent(getActivity(), ReceiveGeofenceTransitionsIntentService.class);
                            mServiceIntent.setAction("START_FINISHED_TRAVEL");
                            getActivity().startService(mServiceIntent);

                        } else {
                            // The selected id doubles as the index into the geofence list, relying
                            // on createLocationMenu listing geofences in the same DAO order at
                            // positions 0 to n-1.
                            SimpleGeofence chosenGeofence = listOfSimpleGeofence.get((int) selectedLocation);
                            Util.startTravel(getActivity(), chosenGeofence, setOfContactPhone, messageToSend, true);
                            if(mContactsParameteredToBenotified != null && mContactsParameteredToBenotified.size() > 0){
                                // The key is read on the UI thread before the worker starts.
                                // Contacts passed in by the launching intent are told over GCM off
                                // the main thread.
                                final String authenticationKey = DaoUser.getDaoUser().getUser().getAuthenticationKey();
                                new Thread() {
                                    public void run() {

                                        GCMClient gcmClient = new GCMClient();
                                        for (ContactPhoneNumber contactPhoneNumber: mContactsParameteredToBenotified) {
                                            try {
                                                gcmClient.sendDestinationReachedNotificationRequestResponse(authenticationKey,
                                                        contactPhoneNumber.getPhoneNumber(), true);
                                            } catch (IOException e) {
                                                // A network failure for one number is logged and the
                                                // loop goes on to the next.
                                                e.printStackTrace();
                                            } catch (AuthenticationException e) {
                                                Log.e(this.getClass().getName(), "Authentication exception during sendDestinationReachedNotificationRequestResponse");
                                                // An authentication failure asks for re-registration
                                                // and stops the loop, so later numbers are not
                                                // tried.
                                                Util.handleReRegistrationNeed(getActivity());
                                                break;
                                            }

                                        }
                                    };
                                }.start();
                            }
                            // The status screen opens right away without waiting for the GCM
                            // thread.
                            startActivity(intent);

                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_contact_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_destination_msg),
                            Toast.LENGTH_SHORT).show();
                }

            }
        }

        /**
         * Keeps the history under MAX_BACKHOME_LOCATION_HISTORY by sorting by ascending id and
         * deleting from the lowest id. For example, 22 stored entries lose their 3 lowest ids,
         * leaving 19 and room for the one about to be saved.
         */
        private void deleteOldBackHomeLocation(){
            DaoBackhomeLocation daoBackhomeLocation = DaoBackhomeLocation.getDaoBackhomeLocation(getActivity());
            List<BackhomeLocation> listOfBackhomeLocations = daoBackhomeLocation.readListOfLocation();
            //Delete old location. it permits to keep only 20 last elements.
            if (listOfBackhomeLocations.size() >= MAX_BACKHOME_LOCATION_HISTORY)
            {
                Collections.sort(listOfBackhomeLocations, new Comparator<BackhomeLocation>() {
                    @Override
                    public int compare(BackhomeLocation lhs, BackhomeLocation rhs) {
                        // Ids are first compared with equals because they are objects; the
                        // greater-than test then unboxes them.
                        if (lhs.getId().equals(rhs.getId())) return  0;
                        return (lhs.getId() > rhs.getId()) ? 1 : -1;
                    }
                });
                while (listOfBackhomeLocations.size() >= MAX_BACKHOME_LOCATION_HISTORY) {
                    BackhomeLocation backHomeLocationToDelete = listOfBackhomeLocations.remove(0);
                    daoBackhomeLocation.deleteLocation(backHomeLocationToDelete);
                }
            }
        }

        /**
         * Rebuilds both contact lists from scratch. The top-ten numbers come first with a section
         * separator after them. Preset contacts and contacts saved for the matched location go to
         * the selected list, and temporary preset numbers are added there too. Shares the fragment
         * lock with updateListViewsWithCurrentLocationFound.
         */
        synchronized public void initializeAllContactLists()
        {
            allContactsMap = new ArrayList<Item>();
            selectedContactsMap = new ArrayList<Item>();
            Set<Item> selectedContacts = new LinkedHashSet<>();
            Set<Item> allContacts      = new LinkedHashSet<>();
            List<Contact> contactList = contactManager.getContacts();

            // select top 10
            Reference<List<ContactPhoneNumber>> topTenElements = new Reference<>();
            topTenElements.ref = new LinkedList<>();
            List<ContactPhoneNumber> sortedContactPhoneNumber = getSortedContactPhoneNumbers(contactList, topTenElements);


            for (ContactPhoneNumber contactPhoneNumber : sortedContactPhoneNumber) {
                boolean contactDefined = false;
                // Preset contacts are dropped from the top-ten list, so the separator below
                // follows the last top-ten number that stays in the all list.
                if (mContactsParameteredToBenotified.contains(contactPhoneNumber)) {
                    contactDefined = true;
                }
                if (contactDefined){
                    topTenElements.ref.remove(contactPhoneNumber);
                }
            }
            // We reorder our sorted contact to start with selected na afterwards all the others
            for (ContactPhoneNumber contactPhoneNumber: sortedContactPhoneNumber) {
                Contact contact = contactPhoneNumber.getContact();

                // Improvement for the UI
                boolean hasOneContact = true;

                // A contact with several numbers shows its number; updateForSeveralSameNumbers
                // recomputes this flag for every item at the end anyway.
                if(contact.getContactPhoneList().size() > 1)
                    hasOneContact = false;

                GuiContact guiContact = new GuiContact();
                guiContact.setDisplayName(contact.getDisplayName());
                guiContact.setPhoneNumber(contactPhoneNumber.getPhoneNumber());
                guiContact.setTmpContact(false);
                if (!hasOneContact) {
                    guiContact.setDisplayPhoneNumber(true);
                }
                Set<Item> listOfContactWhereToAdd = allContacts;
                // Preset numbers go to the selected set, and all others to the all set.
                if (mContactsParameteredToBenotified.contains(contactPhoneNumber)) {
                    listOfContactWhereToAdd = selectedContacts;
                }

                listOfContactWhereToAdd.add(guiContact);

                //Separate top ten having this contact
                int tpnCount = topTenElements.ref.size();
                if(tpnCount>0) {
                    ContactPhoneNumber last = topTenElements.ref.get(tpnCount - 1);
                    if (contactPhoneNumber.equals(last)) {
                        SectionItem newSectionItem = new SectionItem("");

                        listOfContactWhereToAdd.add(newSectionItem);
                    }
                }
            }
            //Add not in address  book
            for (ContactPhoneNumber contactPhoneNumber : mContactsParameteredToBenotified) {
                // Only temporary preset numbers are added here. The name is taken from the
                // address-book lookup, then from the attached contact, and falls back to the
                // number itself.
                if(contactPhoneNumber.isTmpContact()){
                    GuiContact guiContact = new GuiContact();
                    Contact contact = Util.getContactFromPhoneNumber(getActivity(),contactPhoneNumber.getPhoneNumber());
                    if(contact != null) {
                        guiContact.setDisplayName(contact.getDisplayName());
                    } else
                    {
                        contact = contactPhoneNumber.getContact();

                        if(contact != null && contact.getDisplayName() != null) {
                            guiContact.setDisplayName(contact.getDisplayName());
                        } else{
                            guiContact.setDisplayName(contactPhoneNumber.getPhoneNumber());
                        }
                    }
                    guiContact.setPhoneNumber(contactPhoneNumber.getPhoneNumber());
                    guiContact.setTmpContact(true);

                    selectedContacts.add(guiContact);
                }
            }
            // Contacts saved with the matched location move from the all set to the selected set,
            // so the last group used at this place starts selected.
            if (mBackhomeLocation != null){
                // Set back The current selected values in right contact list.
                for (BackhomeLocation.BackhomeLocationContact backhomeLocationContact : mBackhomeLocation.getSetOfBackHomeLocationContact()){
                    Item item = findContactInItemList(backhomeLocationContact, allContacts);
                    if (item != null){
                        allContacts.remove(item);
                        selectedContacts.add(item);
                    }
                }
            }

            // Copies the sets into the lists in insertion order, so the separator and ordering
            // survive.
            allContactsMap.addAll(allContacts);
            selectedContactsMap.addAll(selectedContacts);


            updateForSeveralSameNumbers();
        }

        /**
         * Counts display names across both lists and shows the number on every item whose name
         * occurs more than once. For example, two items named "Sam" both show their numbers, while
         * a unique name hides it.
         */
        private void updateForSeveralSameNumbers(){
            Map<String, Integer> mapOfNameToOccurrence = new HashMap<String, Integer> ();
            List<Item> totalItems = new ArrayList<Item>(allContactsMap);
            totalItems.addAll(selectedContactsMap);
            for (Item item : totalItems){
                if (item instanceof GuiContact){
                    GuiContact guiContact = (GuiContact)item;
                    Integer occurrence = mapOfNameToOccurrence.get(guiContact.getDisplayName());
                    // A name seen for the first time starts at 1, and later ones increase the
                    // stored count.
                    occurrence = occurrence == null ? 1: ++occurrence;
                    mapOfNameToOccurrence.put(guiContact.getDisplayName(), occurrence);
                }
            }

            for (Item item : totalItems){
                if (item instanceof GuiContact){
                    GuiContact guiContact = (GuiContact)item;
                    guiContact.setDisplayPhoneNumber(mapOfNameToOccurrence.get(guiContact.getDisplayName()) > 1);
                }
            }
        }

        /**
         * Returns every phone number of every contact: first up to 10 in descending notification
         * count, then the rest in contact order, with the LinkedHashSet dropping entries equal to
         * ones already placed. topTenElements receives the leading numbers that have a history,
         * stopping at the first one without. For example, counts A=5, B=3 and C none give [A, B,
         * C, …] with top ten [A, B].
         */
        private List<ContactPhoneNumber> getSortedContactPhoneNumbers(List<Contact> contactList, Reference<List<ContactPhoneNumber>> topTenElements){
            final Map<String, Integer> mapOfContactNotificationHistory = DaoContact.getDaoContact(getActivity()).getContactNotificationHistory();
            // Two numbers with equal nonzero counts are ordered by number, so neither is dropped
            // from this set. Two never-notified numbers always compare as Integer.MAX_VALUE, which
            // breaks the TreeSet contract: they are never deduplicated and their order is
            // insertion-driven. The full list is re-added at the end.
            Set<ContactPhoneNumber> sortedContactPhoneNumber = new TreeSet<ContactPhoneNumber>(new Comparator<ContactPhoneNumber>() {
                @Override
                public int compare(ContactPhoneNumber lhs, ContactPhoneNumber rhs) {
                    int numberLhs, numberRhs;
                    if (!mapOfContactNotificationHistory.containsKey(lhs.getPhoneNumber())) {
                        numberLhs = 0;
                    }
                    else
                    {
                        numberLhs = mapOfContactNotificationHistory.get(lhs.getPhoneNumber());
                    }

                    if (!mapOfContactNotificationHistory.containsKey(rhs.getPhoneNumber())) {
                        numberRhs = 0;
                    }
                    else
                    {
                        numberRhs = mapOfContactNotificationHistory.get(rhs.getPhoneNumber());
                    }
                    // We prevent from losing to much time to these who has not been notified, the ordering is not mendatory
                    if (numberLhs == 0 && numberRhs == 0 ){
                        return Integer.MAX_VALUE;
                    }

                    // A higher count sorts first; equal counts fall back to the phone number
                    // string. For example, A=5 and B=3 give compare(A, B) = 3 - 5 = -2, so A comes
                    // before B.
                    return numberRhs != numberLhs ? numberRhs - numberLhs : lhs.getPhoneNumber().compareTo(rhs.getPhoneNumber());

                }
            });

            boolean lastTopTenFound = false;
            List<ContactPhoneNumber> tmpListOfContactPhoneNumber = new ArrayList<ContactPhoneNumber>();
            Set<ContactPhoneNumber> finalSortedSetOfContactPhoneNumber = new LinkedHashSet<ContactPhoneNumber>();

            for (Contact contact : contactList) {
                // Every number goes both into the sorted set, for the top-ten pass, and into the
                // plain list, which keeps contact order for the remainder.
                sortedContactPhoneNumber.addAll(contact.getContactPhoneList());
                tmpListOfContactPhoneNumber.addAll(contact.getContactPhoneList());
            }

            Iterator<ContactPhoneNumber> iteratorContactPhone = sortedContactPhoneNumber.iterator();
            int iterateCounter = 0;
            // At most 10 entries are taken from the sorted order; fewer when there are fewer
            // numbers.
            while (iterateCounter < 10 && iteratorContactPhone.hasNext()){
                ContactPhoneNumber contactPhoneNumber = iteratorContactPhone.next();
                finalSortedSetOfContactPhoneNumber.add(contactPhoneNumber);
                // Once a number without history is met, no later number enters the top-ten list,
                // even among the first 10 taken.
                if (!mapOfContactNotificationHistory.containsKey(contactPhoneNumber.getPhoneNumber())){
                    lastTopTenFound = true;
                }

                if (!lastTopTenFound) {
                    topTenElements.ref.add(contactPhoneNumber);
                }
                iterateCounter ++;
            }

            // Adding the full list afterwards appends every number not yet placed, while the ones
            // already placed keep their leading positions.
            finalSortedSetOfContactPhoneNumber.addAll(tmpListOfContactPhoneNumber);

            return new ArrayList<>(finalSortedSetOfContactPhoneNumber);
        }

        /**
         * Minimal mutable holder used to hand a value back through a parameter.
         */
        private class Reference<T>
        {
            public T ref;
        }
    }


}
