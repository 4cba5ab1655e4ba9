/*
 * Keeps a local store of the device's phone contacts in step with the Android contacts provider
 * and with a server that tracks which numbers use the app. A sync first reads every contact that
 * has a phone number from the provider and normalises each number. It compares those numbers with
 * the ones stored through DaoContact, replaces the stored list when they differ, and sends either
 * the whole list or just the added and removed numbers through GCMClient. It then asks the server
 * which numbers are registered and updates each stored number's hasAppli flag. Syncs run on
 * background threads after a READ_CONTACTS check and are serialised on the class lock; a failed
 * server call sets a settings flag that makes the next sync upload the full list.
 */
package com.fenretro.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.bean.User;
import com.fenretro.dao.DaoContact;
import com.fenretro.dao.DaoInternalSettings;
import com.fenretro.dao.DaoUser;
import com.fenretro.exceptions.Zen2GoException;
import com.fenretro.gcmclient.GCMClient;
import com.fenretro.gcmclient.Result;
import com.fenretro.gcmclient.exception.AuthenticationException;
import com.fenretro.util.ApplicationContextProvider;
import com.fenretro.util.CollectionUtils;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactManager {

    /**
     * Private shared preferences file that holds only the modification counter, under
     * MODIFICATIONS_LIMIT_KEY.
     */
    private static String PREFERENCES_FILE_ID = "com.fenretro.contactmanager";
    private static String MODIFICATIONS_LIMIT_KEY = "contact_modification_limit";
    /**
     * Compared strictly with the counter and with the added and removed counts, so a value must
     * exceed it to force a registered-contacts refresh and reset the counter to zero.
     */
    private static int MODIFICATIONS_LIMIT_BEFORE_SYNC = Integer.MAX_VALUE;

    private SharedPreferences localPreferences;
    /**
     * Created once in the constructor and reused for every save of the counter.
     */
    private SharedPreferences.Editor localPreferencesEditor;

    /**
     * Keeps only numbers flagged as having the app; a null entry is rejected rather than
     * dereferenced.
     */
    static public CollectionUtils.IPredicate<ContactPhoneNumber> REGISTERED_CONTACT_PREDICATE = new CollectionUtils.IPredicate<ContactPhoneNumber>() {
        @Override
        public boolean apply(ContactPhoneNumber type) {
            return type != null && type.getHasAppli();
        }
    };

    static public CollectionUtils.ITransformer<ContactPhoneNumber, String> CONTACTPHONENUMBER_TO_STRING_TRANSFORMER = new CollectionUtils.ITransformer<ContactPhoneNumber, String>() {
        @Override
        public String transform(ContactPhoneNumber type) {
            return type.getPhoneNumber();
        }
    };

    /**
     * Gives the contact's display name when the number belongs to a stored, non-temporary contact
     * with a positive id and that contact has a name; otherwise it gives the raw number. The
     * contact is fetched through DaoContact on each call.
     */
    static public CollectionUtils.ITransformer<ContactPhoneNumber, String> CONTACTPHONENUMBER_TO_CONTACT_STRING_TRANSFORMER = new CollectionUtils.ITransformer<ContactPhoneNumber, String>() {
        @Override
        public String transform(ContactPhoneNumber type) {
            if (!type.isTmpContact() && type.getIdContact() != null && type.getIdContact() > 0) {
                DaoContact daoContact = DaoContact.getDaoContact(ApplicationContextProvider.getContext());
                String contactName = daoContact.getContactById(type.getIdContact()).getDisplayName();
                if (contactName != null) {
                    return daoContact.getContactById(type.getIdContact()).getDisplayName();
                }
            }
            return type.getPhoneNumber();
        }
    };

    private DaoContact daoContact;
    private DaoInternalSettings daoInternalSettings;

    private ContentResolver contentResolver;

    /**
     * Flattened numbers from the latest provider read, replaced at each sync; the same list feeds
     * both the comparison and the full upload.
     */
    private List<String> listOfAndroidPhoneNumber;

    /**
     * Contacts cached by lightContactInitialisationAsync; set back to null after each sync that
     * applies a change.
     */
    private List<Contact> tmpAndroidContacts = null;
    private int contactListNumberOfModifications;

    private User userInfo;

    private GCMClient gcmClient;

    public ContactManager() {
        Context context = ApplicationContextProvider.getContext();
        this.daoContact = DaoContact.getDaoContact(context);
        this.contentResolver = context.getContentResolver();
        this.userInfo = DaoUser.getDaoUser().getUser();
        this.daoInternalSettings = DaoInternalSettings.getDaoInternalSettings(context);
        this.gcmClient = new GCMClient();
        this.listOfAndroidPhoneNumber = new ArrayList<>();

        // -1 marks the counter as not yet loaded; checkAndUpdateContactList reads it from
        // preferences once, then keeps it in memory and writes it back at the end of each sync
        // that completes.
        this.contactListNumberOfModifications = -1;

        this.localPreferences = context.getSharedPreferences(PREFERENCES_FILE_ID, Context.MODE_PRIVATE);
        this.localPreferencesEditor = this.localPreferences.edit();
    }


    /**
     * Refreshes the DAO, resolver, user and client; the settings DAO, the preferences and the
     * in-memory counter are kept as they are.
     */
    public void reInitContactManager() {
        Context context = ApplicationContextProvider.getContext();
        this.daoContact = DaoContact.getDaoContact(context);
        this.contentResolver = context.getContentResolver();
        this.userInfo = DaoUser.getDaoUser().getUser();
        this.gcmClient = new GCMClient();
    }

    /**
     * Same refresh, but it uses the given user instead of the one from DaoUser, so later server
     * calls send that user's authentication key.
     */
    public void reInitContactManager(User user) {
        Context context = ApplicationContextProvider.getContext();
        this.daoContact = DaoContact.getDaoContact(context);
        this.contentResolver = context.getContentResolver();
        this.userInfo = user;
        this.gcmClient = new GCMClient();
    }

    public int pickContactListNumberOfModifications() {
        // Returns 0 when no counter has ever been saved.
        return this.localPreferences.getInt(ContactManager.MODIFICATIONS_LIMIT_KEY, 0);
    }

    public void saveContactListNumberOfModifications(Integer numberOfModifications) {
        this.localPreferencesEditor.putInt(ContactManager.MODIFICATIONS_LIMIT_KEY, numberOfModifications);
        // commit writes synchronously; a null argument fails when it is unboxed for putInt.
        this.localPreferencesEditor.commit();
    }

    public void forceReinitContactsAsync() {
        initContactsAsync(true);
    }

    public void initContactsAsync() {
        initContactsAsync(false);
    }

    /**
     * Returns at once. The permission check runs on a new thread named after the caller's thread
     * plus "-child", and initContacts starts one more thread, so the sync itself runs two levels
     * down.
     */
    private void initContactsAsync(final boolean force) {
        Log.w(getClass().getName(), ">>initContactsAsync");

        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                initContactsAndCheckPermissions(force);
            }
        }, Thread.currentThread().getName() + "-child");
        initThread.start();
        Log.w(getClass().getName(), "<<initContactsAsync");
    }

    public void forceInitContacts() {
        initContactsAndCheckPermissions(true);
    }

    public void initContactsAndCheckPermissions() {
        initContactsAndCheckPermissions(false);
    }

    /**
     * When the permission is missing, Dexter requests it and the sync starts only on grant. A
     * denial ends the call with no sync and no change to any flag.
     */
    private void initContactsAndCheckPermissions(final boolean force) {
        if (ContextCompat.checkSelfPermission(ApplicationContextProvider.getContext(), android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            Dexter.checkPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    initContacts(force);
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Lets the request go on without showing a rationale first.
                    token.continuePermissionRequest();
                }
            }, android.Manifest.permission.READ_CONTACTS);
        } else {
            initContacts(force);
        }
    }

    private void initContacts(final boolean force) {
        // The sync always runs on its own thread, even when it is reached through
        // forceInitContacts on the calling thread.
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Serialises syncs across all instances, since they share the stored list and the
                // settings flags.
                synchronized (ContactManager.class) {
                    try {
                        checkAndUpdateContactList(force);
                    } catch (Zen2GoException e) {
                        // With this flag set, the next sync skips reading the local list, so it
                        // uploads the full list instead of a diff.
                        ContactManager.this.daoInternalSettings.setLastContactServerSynchroFailed(true);
                    } catch (AuthenticationException aex) {
                        aex.printStackTrace();
                        Log.e(getClass().getName(), Thread.currentThread().getName() + " - Authentication error during checkAndUpdateContactList : '" + aex.getMessage() + "'", aex);
                        // The failed flag is not set here; Util.handleReRegistrationNeed handles
                        // the lost authentication instead.
                        Util.handleReRegistrationNeed(ApplicationContextProvider.getContext());
                    }
                }
            }
        }, Thread.currentThread().getName() + "-child");
        initThread.start();
    }

    /**
     * Starts a background sync and returns the stored list at once, so the result may not yet
     * include changes that this sync finds.
     */
    public List<Contact> getContacts() {
        Log.w(getClass().getName(), ">>getContacts");
        initContactsAsync();
        List<Contact> contactListZen2Go = this.daoContact.getContactList();
        Log.w(getClass().getName(), "<<getContacts");
        return contactListZen2Go;
    }

    public void lightContactInitialisationAsync() {
        (new Thread() {
            @Override
            public void run() {
                // Checks through Dexter on every call, without the pre-check that
                // initContactsAndCheckPermissions does; on grant, the provider's contacts replace
                // the stored list with no server call.
                Dexter.checkPermission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // The read list is also cached; a sync stores it only when it has no
                        // freshly read list.
                        tmpAndroidContacts = getContactsFromAndroidContactApi();
                        daoContact.setContactList(tmpAndroidContacts);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }, android.Manifest.permission.READ_CONTACTS);
            }
        }).start();
    }

    /**
     * Sets hasAppli on every stored number that equals the given one, ignoring case, across all
     * contacts, and persists each match; with no match nothing changes.
     */
    public void addNewContactRegistered(String phoneNumber) {
        List<Contact> contactList = this.daoContact.getContactList();
        for (Contact contact : contactList) {
            for (ContactPhoneNumber contactPhoneNumber : contact.getContactPhoneList()) {
                if (contactPhoneNumber.getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                    contactPhoneNumber.setHasAppli(true);
                    this.daoContact.updateContactPhoneNumber(contactPhoneNumber);
                }
            }
        }
    }

    /**
     * Mirror of addNewContactRegistered that clears the flag on each matching stored number.
     */
    public void removeContactRegistered(String phoneNumber) {
        List<Contact> contactList = this.daoContact.getContactList();
        for (Contact contact : contactList) {
            for (ContactPhoneNumber contactPhoneNumber : contact.getContactPhoneList()) {
                if (contactPhoneNumber.getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                    contactPhoneNumber.setHasAppli(false);
                    this.daoContact.updateContactPhoneNumber(contactPhoneNumber);
                }
            }
        }
    }

    /**
     * Locks the instance and then the class; the class lock is re-entrant, and the initContacts
     * thread already holds it.
     */
    private synchronized void checkAndUpdateContactList(boolean force) throws Zen2GoException, AuthenticationException {
        synchronized (ContactManager.class) {

            boolean firstInitializationDone = this.daoInternalSettings.isFirstContactInitializationDone();
            boolean isLastServerSynchroFailed = this.daoInternalSettings.isLastContactServerSynchroFailed();

            Log.w(getClass().getName(), ">>checkAndUpdateContactList (" + Thread.currentThread().getName() + ") / " + this.daoInternalSettings.isFirstContactInitializationDone());

            if (this.contactListNumberOfModifications < 0) {
                contactListNumberOfModifications = pickContactListNumberOfModifications();
            }

            List<String> listOfLocalPhoneNumber;
            // These contacts carry hasAppli flags copied from the stored numbers, so replacing the
            // stored list keeps registrations that are already known.
            List<Contact> listOfContactToCreate = getContactsFromAndroidContactApi();

            boolean isContactChanged = false;
            boolean forceRequest = false;

            this.listOfAndroidPhoneNumber = getAndroidPhoneNumberList(listOfContactToCreate);
            listOfLocalPhoneNumber = new ArrayList<>();
            Log.w(getClass().getName(), "-checkAndUpdateContactList (" + Thread.currentThread().getName() + ") / " + firstInitializationDone);

            // An empty local list makes the whole contact list be uploaded again
            if (firstInitializationDone && !force && !isLastServerSynchroFailed) {
                listOfLocalPhoneNumber = getLocalContactPhoneList();
            }
            // Changes are applied when the first initialisation has not yet run or the provider's
            // numbers differ from the local ones. For a forced run, or one after a failure, the
            // comparison is against an empty list.
            if (!firstInitializationDone || !Util.compareCollectionValues(this.listOfAndroidPhoneNumber, listOfLocalPhoneNumber)) {
                // The stored list is replaced before any server call. If a call fails, the
                // exception reaches initContacts, which sets the failed flag so the next run
                // uploads everything again.
                setLocalContactFromContactAndroidApi(listOfContactToCreate);
                isContactChanged = true;

                if (listOfLocalPhoneNumber.isEmpty()) {
                    try {
                        Log.w(getClass().getName(), Thread.currentThread().getName() + " - Upload");
                        // Any nonzero result code counts as a failure.
                        Integer result = this.gcmClient.uploadContacts(this.userInfo.getAuthenticationKey(), this.listOfAndroidPhoneNumber);
                        if (result != 0) {
                            throw new Zen2GoException("Error while uploading contacts, code : '" + result + "'");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new Zen2GoException("Error while uploading contacts : '" + e.getMessage() + "'", e);
                    }
                } else {
                    // Counts one more incremental sync toward the threshold.
                    contactListNumberOfModifications++;

                    // Example: provider numbers [A, B] and local numbers [B, C] give added [A] and
                    // removed [C]; each list is sent only when it is non-empty.
                    Collection<String> listOfPhoneNumberAdded = getListOfAndroidPhoneNumberAdded(this.listOfAndroidPhoneNumber, listOfLocalPhoneNumber);
                    Collection<String> listOfPhoneNumberRemoved = getListOfAndroidPhoneNumberRemoved(this.listOfAndroidPhoneNumber, listOfLocalPhoneNumber);
                    int nbAdded = listOfPhoneNumberAdded.size();
                    int nbRemoved = listOfPhoneNumberRemoved.size();
                    if (contactListNumberOfModifications > MODIFICATIONS_LIMIT_BEFORE_SYNC || nbAdded > MODIFICATIONS_LIMIT_BEFORE_SYNC || nbRemoved > MODIFICATIONS_LIMIT_BEFORE_SYNC) {
                        forceRequest = true;
                        contactListNumberOfModifications = 0;
                    }

                    if (nbAdded > 0) {

                        try {
                            Integer result = this.gcmClient.addContacts(this.userInfo.getAuthenticationKey(), new ArrayList<String>(listOfPhoneNumberAdded));
                            if (result != 0)
                                throw new Zen2GoException("Error while uploading contacts, code : '" + result + "'");
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new Zen2GoException("Error while adding new contacts : '" + e.getMessage() + "'", e);
                        }
                    }

                    if (nbRemoved > 0) {
                        try {
                            Integer result = this.gcmClient.removeContacts(this.userInfo.getAuthenticationKey(), new ArrayList<String>(listOfPhoneNumberRemoved));
                            if (result != 0)
                                throw new Zen2GoException("Error while uploading Contacts, code : '" + result + "'");
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new Zen2GoException("Error while removing delected contacts : '" + e.getMessage() + "'", e);
                        }
                    }
                }
                // isContactChanged is set earlier in this same branch, so the registered-contacts
                // refresh follows every applied change.
                if (isContactChanged || forceRequest) {
                    getAndSaveRegisteredContacts();
                }
                // Reached only after every server call has succeeded, so a first run that fails is
                // repeated in full next time.
                if (!firstInitializationDone) {
                    this.daoInternalSettings.setFirstContactInitializationDone(true);
                }
                this.daoInternalSettings.setLastContactServerSynchroFailed(false);
                // The stored list now matches the provider, so the cache is dropped.
                tmpAndroidContacts = null;
            }
            // Runs even when nothing changed, but not after an exception; in that case the
            // in-memory count is saved by a later sync that completes.
            saveContactListNumberOfModifications(contactListNumberOfModifications);
        }
        Log.w(getClass().getName(), "<<checkAndUpdateContactList (" + Thread.currentThread().getName() + ") / " + this.daoInternalSettings.isFirstContactInitializationDone());
    }

    /**
     * Sets each stored number's hasAppli to whether the server lists it. The match is on exact
     * strings, so numbers must be normalised the same way on both sides. Only numbers whose flag
     * changed are written back.
     */
    public void getAndSaveRegisteredContacts() throws Zen2GoException, AuthenticationException {
        try {
            Log.d("Geofence Detection", "<<getAndSaveRegisteredContacts");
            Result resultRegister = this.gcmClient.getRegisteredContacts(this.userInfo.getAuthenticationKey());
            if (!resultRegister.isSuccess()) {
                throw new Zen2GoException("Error while getting registered contacts");
            }

            // The response content is cast to a list of strings; putting it in a set makes each
            // lookup constant time.
            Set<String> registeredContacts = new HashSet<>((List<String>) resultRegister.getContent());

            List<Contact> contactList = this.daoContact.getContactList();

            List<ContactPhoneNumber> listOfContactPhoneToUpdate = new ArrayList<>();
            Log.d("Geofence Detection", "DAO Contact list length : " + contactList.size() + " ServerResult list size:" + ((List) resultRegister.getContent()).size());
            for (Contact contact : contactList) {
                for (ContactPhoneNumber contactPhone : contact.getContactPhoneList()) {
                    boolean hasAppli = registeredContacts.contains(contactPhone.getPhoneNumber());
                    // The number is collected before the flag is set, so the comparison sees the
                    // old value.
                    if (contactPhone.getHasAppli() != hasAppli) {
                        listOfContactPhoneToUpdate.add(contactPhone);
                    }
                    contactPhone.setHasAppli(hasAppli);
                }

            }
            for (ContactPhoneNumber contactPhoneNumber : listOfContactPhoneToUpdate) {
                this.daoContact.updateContactPhoneNumber(contactPhoneNumber);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new Zen2GoException("Error while getting registered contacts : '" + e.getMessage() + "'", e);
        }
        Log.d("Geofence Detection", ">>getAndSaveRegisteredContacts");
    }

    private void setLocalContactFromContactAndroidApi(List<Contact> listOfLocalContact) {
        List<Contact> listOfContactToCreate;
        // A freshly read list wins; without one, a list cached by lightContactInitialisationAsync
        // is stored.
        if (listOfLocalContact == null && this.tmpAndroidContacts != null) {
            listOfContactToCreate = this.tmpAndroidContacts;
        } else if (listOfLocalContact != null) {
            listOfContactToCreate = listOfLocalContact;
        } else {
            // With neither a fresh nor a cached list, the provider is read again.
            listOfContactToCreate = getContactsFromAndroidContactApi();
        }
        this.daoContact.setContactList(listOfContactToCreate);
    }

    public List<Contact> getContactsFromAndroidContactApi() {
        // Maps each stored number to its hasAppli flag so that a re-read number keeps its
        // registration state; numbers that were not stored before get false.
        HashMap<String, Boolean> mapOfPhoneNumberToHasAppli = new HashMap<>();
        List<Contact> contactListZen2Go = this.daoContact.getContactList();
        for (Contact contact : contactListZen2Go) {
            for (ContactPhoneNumber contactPhoneNumber : contact.getContactPhoneList()) {
                mapOfPhoneNumberToHasAppli.put(contactPhoneNumber.getPhoneNumber(), contactPhoneNumber.getHasAppli());
            }
        }

        List<Contact> listOfContactToCreate = new ArrayList<>();
        ContentResolver cr = this.contentResolver;
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // An empty provider gives an empty list, and the cursor is still closed below.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Contacts without the phone flag are skipped; a flagged contact with no phone
                // rows is still added, with an empty number set.
                if (Integer.parseInt(hasPhone) > 0) {
                    Contact contact = new Contact();
                    int id = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    contact.setIdContactApi(id);
                    contact.setDisplayName(name);
                    contact.setContactPhoneList(new HashSet<ContactPhoneNumber>());

                    // get the phoneNumber numbers for this person
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{new Integer(id).toString()}, null);
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));

                        // Only a leading plus survives the stripping of non-digits: "+33 6-12"
                        // becomes "33612" and then "+33612", while "(555) 12" becomes "55512".
                        boolean hasPlus = phoneNo.startsWith("+");
                        phoneNo = phoneNo.replaceAll("\\D+", "");
                        if (hasPlus)
                            phoneNo = "+" + phoneNo;

                        // If the local phone number starts with 00, we remove it and replace it by a +
                        if (Util.isInternationnalNumberStartingWith00(phoneNo)) {
                            // replaceFirst changes the first "00" it finds; for a number that
                            // starts with it, "0044..." becomes "+44...".
                            phoneNo = phoneNo.replaceFirst("00", "+");
                        }

                        ContactPhoneNumber contactPhoneNumber = new ContactPhoneNumber();
                        Boolean hasAppli = false;
                        if (mapOfPhoneNumberToHasAppli.containsKey(phoneNo)) {
                            hasAppli = mapOfPhoneNumberToHasAppli.get(phoneNo);
                        }

                        contactPhoneNumber.setHasAppli(hasAppli);
                        contactPhoneNumber.setPhoneNumber(phoneNo);
                        contactPhoneNumber.setContact(contact);
                        contact.getContactPhoneList().add(contactPhoneNumber);
                    }
                    // Each contact's phone cursor is closed before the next contact is read.
                    pCur.close();
                    listOfContactToCreate.add(contact);
                }
            }
        }
        cur.close();
        return listOfContactToCreate;
    }


    /**
     * Local numbers missing from the provider. List lookups make this quadratic, and a local
     * duplicate is reported once for each occurrence.
     */
    private Collection<String> getListOfAndroidPhoneNumberRemoved(List<String> listOfAndroidPhoneNumber, List<String> listOfLocalPhoneNumber) {
        List<String> listOfRemovedPhoneNumbers = new ArrayList<>();
        for (String localPhoneNumber : listOfLocalPhoneNumber) {
            if (!listOfAndroidPhoneNumber.contains(localPhoneNumber)) {
                listOfRemovedPhoneNumbers.add(localPhoneNumber);
            }
        }
        return listOfRemovedPhoneNumbers;
    }

    /**
     * Provider numbers missing from the local list, found the same way and with the same duplicate
     * behaviour.
     */
    private Collection<String> getListOfAndroidPhoneNumberAdded(List<String> listOfAndroidPhoneNumber, List<String> listOfLocalPhoneNumber) {
        List<String> listOfAddedPhoneNumbers = new ArrayList<>();
        for (String androidPhoneNumber : listOfAndroidPhoneNumber) {
            if (!listOfLocalPhoneNumber.contains(androidPhoneNumber)) {
                listOfAddedPhoneNumbers.add(androidPhoneNumber);
            }
        }
        return listOfAddedPhoneNumbers;
    }

    /**
     * Reads the numbers straight from the stored phone entries, not through their contacts.
     */
    private List<String> getLocalContactPhoneList() {
        List<String> listOfLocalPhoneNumber = new ArrayList<>();

        List<ContactPhoneNumber> contactList = this.daoContact.getContactPhoneNumberList();
        for (ContactPhoneNumber contact : contactList) {
            listOfLocalPhoneNumber.add(contact.getPhoneNumber());
        }
        return listOfLocalPhoneNumber;
    }

    /**
     * Flattens all contacts' numbers; a number shared by two contacts appears twice.
     */
    private List<String> getAndroidPhoneNumberList(List<Contact> listOfAndroidContact) {
        List<String> listOfAndroidPhoneNumber = new ArrayList<>();
        for (Contact contactTmp : listOfAndroidContact) {
            for (ContactPhoneNumber phoneNumber : contactTmp.getContactPhoneList()) {
                listOfAndroidPhoneNumber.add(phoneNumber.getPhoneNumber());
            }
        }
        return listOfAndroidPhoneNumber;
    }

    public void clearContacts() {
        // Does nothing if the DAO was never set.
        if (this.daoContact != null) {
            this.daoContact.clear();
        }
    }

}
