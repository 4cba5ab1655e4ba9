/*
 * Persists contacts and their phone numbers in two SQLite tables, Contact and Contactphonenumber,
 * and keeps three phone-number lists plus a per-number notification counter in a private
 * SharedPreferences file. Every database method opens its own connection through SqlLiteZen2Go and
 * closes it in a finally block, so no handle is held between calls. Reads rebuild Contact and
 * ContactPhoneNumber beans from cursors, and setContactList replaces both tables in one
 * transaction. The notify and not-notified lists are stored as bare number strings; reading them
 * matches each string back to a stored row and builds a temporary bean for numbers no row has.
 */
package com.fenretro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenretro.MainActivity;
import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.database.SqlLiteZen2Go;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DaoContact {
	/**
	 * The preference file name is the simple name of the activity class, so renaming that class
	 * changes which file these keys are read from.
	 */
	private static final String SHARED_PREFERENCE_NAME = MainActivity.class.getSimpleName();
	private static final String KEY_CONTACT_LIST_TO_NOTIFY="KEY_CONTACT_LIST_TO_NOTIFY";
	private static final String KEY_CONTACT_LIST_HAS_APPLI="KEY_CONTACT_LIST_HAS_APPLI";
	private static final String KEY_CONTACT_LIST_NOT_NOTIFIED="KEY_CONTACT_LIST_NOT_NOTIFIED";
	private static final String KEY_NOTIFY_CONTACT_HISTORY="KEY_NOTIFY_CONTACT_HISTORY";
	/**
	 * Held for the lifetime of this object and used both for the preference file and for each
	 * openDB call.
	 */
	private Context contexte=null;
	private final SharedPreferences mPrefs;
	/**
	 * Builds a fresh instance on every call, with no caching; each instance reads the same
	 * preference file.
	 */
	public static DaoContact getDaoContact(Context contexte){
		DaoContact daoContact = new DaoContact(contexte);
		return daoContact;
	}
	
	public DaoContact(Context contexte) {
		this.contexte = contexte;
		mPrefs = this.contexte.getSharedPreferences(SHARED_PREFERENCE_NAME,Context.MODE_PRIVATE);
	}
	
	private SQLiteDatabase openDB(){
		SQLiteDatabase idSQLiteDB = SqlLiteZen2Go.openDB(contexte);
		return idSQLiteDB;
	}
	
	/**
	 * Skips a null handle or one that is already closed, so it can run from a finally block even
	 * when the open failed.
	 */
	private void closeDB(SQLiteDatabase idSQLiteDB){
		if(idSQLiteDB != null && idSQLiteDB.isOpen()){
			SqlLiteZen2Go.closeDB(idSQLiteDB);
		}
	}
	
	
	/**
	 * Returns every contact, ordered by display name, each with its phone numbers attached; an
	 * empty table gives an empty list, not null.
	 */
	public List<Contact> getContactList(){
		List<Contact> contactList = new ArrayList<Contact>();
		SQLiteDatabase idSQLiteDB = null;
		
		String[] columns = new String[]{"_id","display_name","id_contact_api"};
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = "display_name ASC" ;
		
		try{
			idSQLiteDB = openDB();
			
			Cursor cursor = idSQLiteDB.query("Contact",columns,selection,selectionArgs,null,null,sortOrder);
			
			// The getCount test keeps the do-while loop from reading a row out of an empty cursor.
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				do{
					Contact contact = new Contact();
					contact.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					contact.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
					contact.setIdContactApi(cursor.getInt(cursor.getColumnIndex("id_contact_api")));
					Set<ContactPhoneNumber> contactPhoneNumberList = new HashSet<ContactPhoneNumber>();
					String[] columnsPhone = new String[]{"_id","id_contact","phone_number","has_appli"};
					String selectionPhone = "id_contact=?";
					String[] selectionArgsPhone = new String[]{String.valueOf(contact.getId())};
					// A second query runs for each contact row, on the same connection, while the
					// outer cursor is still open.
					Cursor cursorPhone = idSQLiteDB.query("Contactphonenumber",columnsPhone,selectionPhone,selectionArgsPhone,null,null,null);
					if(cursorPhone.getCount() > 0){
						cursorPhone.moveToFirst();
						do{
							ContactPhoneNumber contactPhoneNumber = new ContactPhoneNumber();
							contactPhoneNumber.setId(cursorPhone.getInt(cursorPhone.getColumnIndex("_id")));
							contactPhoneNumber.setIdContact(cursorPhone.getInt(cursorPhone.getColumnIndex("id_contact")));
							// has_appli is stored as an integer; only the value 1 reads as true,
							// so 0 or any other value reads as false.
							contactPhoneNumber.setHasAppli(cursorPhone.getInt(cursorPhone.getColumnIndex("has_appli"))==1);
							contactPhoneNumber.setPhoneNumber(cursorPhone.getString(cursorPhone.getColumnIndex("phone_number")));
							// Each number points back to its parent bean, unlike
							// getContactPhoneNumberList, which leaves this link unset.
							contactPhoneNumber.setContact(contact);
							contactPhoneNumberList.add(contactPhoneNumber);
						}while (cursorPhone.moveToNext());
					}
					cursorPhone.close();
					contact.setContactPhoneList(contactPhoneNumberList);
				
					contactList.add(contact);
				}while (cursor.moveToNext());
			}
			cursor.close();
		}finally{
			closeDB(idSQLiteDB);
		}
		return contactList;
	}
	
	/**
	 * Looks up one contact by its _id with its phone numbers; a null id returns null without
	 * opening the database, and an id with no row also returns null.
	 */
	public Contact getContactById(Integer id){
		SQLiteDatabase idSQLiteDB = null;
		Contact contact = null;
		if(id==null){
			return null;
		}
		String[] columns = new String[]{"_id","display_name","id_contact_api"};
		String selection = "_id=?";
		String[] selectionArgs = new String[]{String.valueOf(id)};
		String sortOrder = "display_name ASC" ;
		
		try{
			idSQLiteDB = openDB();
			
			Cursor cursor = idSQLiteDB.query("Contact",columns,selection,selectionArgs,null,null,sortOrder);
			
			if(cursor.getCount() > 0){
				// Only the first row is read; with an _id match there is at most one.
				cursor.moveToFirst();
				contact = new Contact();
				contact.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				contact.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
				contact.setIdContactApi(cursor.getInt(cursor.getColumnIndex("id_contact_api")));
				Set<ContactPhoneNumber> contactPhoneNumberList = new HashSet<ContactPhoneNumber>();
				String[] columnsPhone = new String[]{"_id","id_contact","phone_number","has_appli"};
				String selectionPhone = "id_contact=?";
				String[] selectionArgsPhone = new String[]{String.valueOf(contact.getId())};
				Cursor cursorPhone = idSQLiteDB.query("Contactphonenumber",columnsPhone,selectionPhone,selectionArgsPhone,null,null,null);
				if(cursorPhone.getCount() > 0){
					cursorPhone.moveToFirst();
					do{
						ContactPhoneNumber contactPhoneNumber = new ContactPhoneNumber();
						contactPhoneNumber.setId(cursorPhone.getInt(cursorPhone.getColumnIndex("_id")));
						contactPhoneNumber.setIdContact(cursorPhone.getInt(cursorPhone.getColumnIndex("id_contact")));
						contactPhoneNumber.setHasAppli(cursorPhone.getInt(cursorPhone.getColumnIndex("has_appli"))==1);
						contactPhoneNumber.setPhoneNumber(cursorPhone.getString(cursorPhone.getColumnIndex("phone_number")));
						contactPhoneNumber.setContact(contact);
						contactPhoneNumberList.add(contactPhoneNumber);
					}while (cursorPhone.moveToNext());
				}
				cursorPhone.close();
				contact.setContactPhoneList(contactPhoneNumberList);
			}
			cursor.close();
		}finally{
			closeDB(idSQLiteDB);
		}
		
		return contact;
	}
	

	
    /**
     * Writes an empty list through setContactList, which deletes every row in both tables.
     */
    public void clear(){
		setContactList(new ArrayList<Contact>());
    }
	/**
	 * Replaces the whole contents of both tables with the given list. Each phone number is linked
	 * to the row id returned by its contact's insert, not to contact.getId(), so ids in the given
	 * beans are ignored and the stored ids change on every call.
	 */
	public void setContactList(List<Contact> contactList ){
		SQLiteDatabase idSQLiteDB = null;	
		try{
			idSQLiteDB = openDB();
			// The two deletes run inside the transaction: if an insert below throws, the tables
			// roll back to the old rows.
			idSQLiteDB.beginTransaction();
			idSQLiteDB.delete("Contact", null, null);
			idSQLiteDB.delete("Contactphonenumber", null, null);
			for(Contact contact :contactList){
				 long idContactValue = internalInsertContact(idSQLiteDB, contact);
				for(ContactPhoneNumber contactPhoneNumber : contact.getContactPhoneList()){
					internalInsertContactPhoneNumber(idSQLiteDB,idContactValue,contactPhoneNumber);
				}
	        }
			// Without this call, endTransaction rolls back the deletes and every insert.
			idSQLiteDB.setTransactionSuccessful();
		}finally{
			idSQLiteDB.endTransaction();
			closeDB(idSQLiteDB);
		}
	}
	
	/**
	 * Inserts one phone-number row on a connection the caller opened; it does not open, close or
	 * start a transaction. The statement is compiled anew on each call.
	 */
	public void internalInsertContactPhoneNumber(SQLiteDatabase idSQLiteDB,long idContactValue,ContactPhoneNumber contactPhoneNumber){
		String sql ="INSERT INTO Contactphonenumber(";
		sql+="id_contact,";
		sql+="phone_number,";
		sql+="has_appli";
		sql+=") ";
		sql+=" VALUES (?,?,?);";

		SQLiteStatement statement =  idSQLiteDB.compileStatement(sql);
		statement.clearBindings();
		statement.bindLong(1,idContactValue);
		// Android's bindString throws on a null value, so the number must be set.
		statement.bindString(2, contactPhoneNumber.getPhoneNumber());
		// The has-appli flag is stored as 1 or 0; the == true comparison unboxes it, so it must
		// not be null here.
		statement.bindLong(3, contactPhoneNumber.getHasAppli() == true ? 1 : 0);
		statement.executeInsert();
		statement.close();
	}
	
	/**
	 * Inserts one contact row on the caller's connection and returns the new row id, which
	 * setContactList uses as id_contact for that contact's numbers. SQLiteStatement.executeInsert
	 * returns -1 when the insert fails.
	 */
	public long internalInsertContact(SQLiteDatabase idSQLiteDB,Contact contact){
	    String sql ="INSERT INTO Contact(";
		sql+="display_name,";
		sql+="id_contact_api";
		sql+=")";
		sql+=" VALUES (?,?);";
		
		SQLiteStatement statement =  idSQLiteDB.compileStatement(sql);
		statement.clearBindings();
		statement.bindString(1, contact.getDisplayName());
		statement.bindLong(2, contact.getIdContactApi());
		long idContactValue = statement.executeInsert();
		statement.close();
		return idContactValue;
	}
	
	/**
	 * Rewrites the contact id, flag and number of the row whose _id matches the bean's id; an
	 * unmatched id changes no row and raises no error.
	 */
	public void updateContactPhoneNumber(ContactPhoneNumber contactPhoneNumber){
		String selection = "_id=?";
		String[] selectionArgs = new String[]{String.valueOf(contactPhoneNumber.getId())};
		
		ContentValues cv = new ContentValues();
		cv.put("id_contact",contactPhoneNumber.getIdContact());
		// The flag goes in as a Boolean; readers in this class test the stored value against 1.
		cv.put("has_appli",contactPhoneNumber.getHasAppli());
		cv.put("phone_number",contactPhoneNumber.getPhoneNumber());

		SQLiteDatabase idSQLiteDB = null;	
		try{
			idSQLiteDB = SqlLiteZen2Go.openDB(contexte);
			idSQLiteDB.update("Contactphonenumber", cv, selection ,selectionArgs);
			
		}finally{
			closeDB(idSQLiteDB);
		}
	}

	/**
	 * Returns every stored phone number in table order, without parent contacts; an empty table
	 * gives an empty list.
	 */
	public List<ContactPhoneNumber> getContactPhoneNumberList(){
	    List<ContactPhoneNumber> contactPhoneNumberList = new ArrayList<ContactPhoneNumber>();
		SQLiteDatabase idSQLiteDB = null;
		   
		try{
			idSQLiteDB = openDB();
			
            String[] columnsPhone = new String[]{"_id","id_contact","phone_number","has_appli"};
			Cursor cursorPhone = idSQLiteDB.query("Contactphonenumber",columnsPhone,null,null,null,null,null);
			if(cursorPhone.getCount() > 0){
				cursorPhone.moveToFirst();
				do{
					ContactPhoneNumber contactPhoneNumber = new ContactPhoneNumber();
					contactPhoneNumber.setId(cursorPhone.getInt(cursorPhone.getColumnIndex("_id")));
					contactPhoneNumber.setIdContact(cursorPhone.getInt(cursorPhone.getColumnIndex("id_contact")));
					contactPhoneNumber.setHasAppli(cursorPhone.getInt(cursorPhone.getColumnIndex("has_appli"))==1);
					contactPhoneNumber.setPhoneNumber(cursorPhone.getString(cursorPhone.getColumnIndex("phone_number")));
					contactPhoneNumberList.add(contactPhoneNumber);
				}while (cursorPhone.moveToNext());
			}
			cursorPhone.close();
			
		}finally{
			closeDB(idSQLiteDB);
		}
		return contactPhoneNumberList;
	}

	/**
	 * Finds a phone-number row by exact string match and returns the first one, or null when none
	 * matches. A null argument becomes the text "null" through String.valueOf, so it searches for
	 * that literal.
	 */
	public ContactPhoneNumber getContactPhoneNumberByPhoneNumber(String phoneNumber){
		ContactPhoneNumber contactPhoneNumber = null;
		SQLiteDatabase idSQLiteDB = null;

		try{
			idSQLiteDB = openDB();

			String[] columnsPhone = new String[]{"_id","id_contact","phone_number","has_appli"};
			String selectionPhone = "phone_number=?";
			String[] selectionArgsPhone = new String[]{String.valueOf(phoneNumber)};
			Cursor cursorPhone = idSQLiteDB.query("Contactphonenumber",columnsPhone,selectionPhone,selectionArgsPhone,null,null,null);
			if(cursorPhone.getCount() > 0){
				cursorPhone.moveToFirst();
				contactPhoneNumber = new ContactPhoneNumber();
				contactPhoneNumber.setId(cursorPhone.getInt(cursorPhone.getColumnIndex("_id")));
				contactPhoneNumber.setIdContact(cursorPhone.getInt(cursorPhone.getColumnIndex("id_contact")));
				contactPhoneNumber.setHasAppli(cursorPhone.getInt(cursorPhone.getColumnIndex("has_appli"))==1);
				contactPhoneNumber.setPhoneNumber(cursorPhone.getString(cursorPhone.getColumnIndex("phone_number")));
			}
			cursorPhone.close();
		}finally{
			closeDB(idSQLiteDB);
		}
		return contactPhoneNumber;
	}
	
	/**
	 * Overwrites both stored sets: every number in the list goes into the notify set, and only
	 * those whose flag is true also go into the has-appli set, which is therefore a subset of the
	 * first. Duplicate numbers collapse into one entry.
	 */
	public void savePhoneNumberListToNotify(List<ContactPhoneNumber> contactPhoneNumberList){
	    SharedPreferences.Editor editor = mPrefs.edit();
        Set<String> setOfcontactPhoneNumber = new HashSet<String>();   
        Set<String> setOfcontactPhoneNumberHasAppli = new HashSet<String>();   
		for(ContactPhoneNumber contactPhoneNumber : contactPhoneNumberList){
		       setOfcontactPhoneNumber.add(contactPhoneNumber.getPhoneNumber());
		       if(contactPhoneNumber.getHasAppli() != null && contactPhoneNumber.getHasAppli()){
		    	   setOfcontactPhoneNumberHasAppli.add(contactPhoneNumber.getPhoneNumber());
		       }
		}
		editor.putStringSet(KEY_CONTACT_LIST_TO_NOTIFY, setOfcontactPhoneNumber);
		editor.putStringSet(KEY_CONTACT_LIST_HAS_APPLI, setOfcontactPhoneNumberHasAppli);
        // commit writes to disk before returning, so a read right after sees the new sets.
        editor.commit();
	}
	
	/**
	 * Removes only the notify set; the has-appli set stays, but getPhoneNumberListToNotify returns
	 * an empty list once the notify set is gone.
	 */
	public void purgePhoneNumberListToNotify(){
	    SharedPreferences.Editor editor = mPrefs.edit();
	    editor.remove(KEY_CONTACT_LIST_TO_NOTIFY);
        editor.commit();
	}
	
	/**
	 * Turns the stored notify set back into beans. Stored rows come first, in table order, then
	 * the numbers no row has, in hash-set order. With a saved set {A, B, C} and rows for A and C
	 * only, the result is A and C from the table, then B as a temporary bean whose flag comes from
	 * the has-appli set.
	 */
	public List<ContactPhoneNumber> getPhoneNumberListToNotify(){
		List<ContactPhoneNumber> contactPhoneNumberToNotifyList = new ArrayList<ContactPhoneNumber>();
		
		Set<String>  phoneNumbersSet = mPrefs.getStringSet(KEY_CONTACT_LIST_TO_NOTIFY, null);
		
		Set<String>  phoneNumbersHasAppliSet = mPrefs.getStringSet(KEY_CONTACT_LIST_HAS_APPLI, null);
		
		if(phoneNumbersSet != null){
			// Copied because the loop removes matched numbers, and the set returned by
			// getStringSet must not be changed.
			Set<String> setOfStrPhoneNumberToNotify = new HashSet<String>(phoneNumbersSet);
			if(setOfStrPhoneNumberToNotify != null){
				List<ContactPhoneNumber> contactPhoneNumberList = getContactPhoneNumberList();
				for(ContactPhoneNumber contactPhoneNumber :contactPhoneNumberList){
					if(setOfStrPhoneNumberToNotify.contains(contactPhoneNumber.getPhoneNumber())){
						contactPhoneNumberToNotifyList.add(contactPhoneNumber);
						// Removing the match means a number stored in two rows is added only once,
						// from the first row.
						setOfStrPhoneNumberToNotify.remove(contactPhoneNumber.getPhoneNumber());
					}
				}
				// numbers no longer in the database are returned as temporary contacts
				if(setOfStrPhoneNumberToNotify.size()> 0){
					for(String phoneNumber : setOfStrPhoneNumberToNotify){
						ContactPhoneNumber contactPhoneNumber = new ContactPhoneNumber();
						contactPhoneNumber.setHasAppli(phoneNumbersHasAppliSet.contains(phoneNumber));
						contactPhoneNumber.setPhoneNumber(phoneNumber);
						contactPhoneNumber.setTmpContact(true);
						contactPhoneNumberToNotifyList.add(contactPhoneNumber);
					}
				}
			}
		}
		return contactPhoneNumberToNotifyList;
	}
	/**
	 * Same matching as getPhoneNumberListToNotify but for the not-notified set; numbers no row has
	 * come back as temporary beans with the flag always false, since no has-appli set is kept for
	 * this list.
	 */
	public List<ContactPhoneNumber> getPhoneNumberListNotNotified(){
		List<ContactPhoneNumber> contactPhoneNumberNotNotifiedList = new ArrayList<ContactPhoneNumber>();

		Set<String>  phoneNumbersSet = mPrefs.getStringSet(KEY_CONTACT_LIST_NOT_NOTIFIED, null);

		if(phoneNumbersSet != null){
			Set<String> setOfStrPhoneNumberToNotify = new HashSet<String>(phoneNumbersSet);
			List<ContactPhoneNumber> contactPhoneNumberList = getContactPhoneNumberList();
			for(ContactPhoneNumber contactPhoneNumber :contactPhoneNumberList){
				if(setOfStrPhoneNumberToNotify.contains(contactPhoneNumber.getPhoneNumber())){
					contactPhoneNumberNotNotifiedList.add(contactPhoneNumber);
					setOfStrPhoneNumberToNotify.remove(contactPhoneNumber.getPhoneNumber());
				}
			}

			if(setOfStrPhoneNumberToNotify.size()> 0){
				for(String phoneNumber : setOfStrPhoneNumberToNotify){
					ContactPhoneNumber contactPhoneNumber = new ContactPhoneNumber();
					contactPhoneNumber.setHasAppli(false);
					contactPhoneNumber.setPhoneNumber(phoneNumber);
					contactPhoneNumber.setTmpContact(true);
					contactPhoneNumberNotNotifiedList.add(contactPhoneNumber);
				}
			}
		}
		return contactPhoneNumberNotNotifiedList;
	}
	/**
	 * Replaces the stored not-notified set with the list's numbers; the flag is not saved, and
	 * duplicates collapse.
	 */
	public void savePhoneNumberListNotNotified(List<ContactPhoneNumber> contactPhoneNumberList){
		SharedPreferences.Editor editor = mPrefs.edit();
		Set<String> setOfcontactPhoneNumber = new HashSet<String>();
		for(ContactPhoneNumber contactPhoneNumber : contactPhoneNumberList){
			setOfcontactPhoneNumber.add(contactPhoneNumber.getPhoneNumber());
		}
		editor.putStringSet(KEY_CONTACT_LIST_NOT_NOTIFIED, setOfcontactPhoneNumber);
		editor.commit();
	}
	
	public void purgePhoneNumberListNotNotified(){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove(KEY_CONTACT_LIST_NOT_NOTIFIED);
		editor.commit();
	}
	

	/**
	 * Adds one to the stored count for each number in the list, starting new numbers at 1. With a
	 * history {A: 2} and a list [A, B], the stored result is {A: 3, B: 1}; a number listed twice
	 * is counted twice, since the map is updated inside the loop.
	 */
	public void updateHistoryWithNewContactsToNotify(List<ContactPhoneNumber> contactPhoneNumberList){
		Map<String,Integer> mapOfContactsInHistory = getContactNotificationHistory();
		
		for(ContactPhoneNumber contactPhoneNumber : contactPhoneNumberList){
			int historyTime=1;
			if(mapOfContactsInHistory.containsKey(contactPhoneNumber.getPhoneNumber())){
				historyTime = mapOfContactsInHistory.get(contactPhoneNumber.getPhoneNumber()) + 1;
			}
			mapOfContactsInHistory.put(contactPhoneNumber.getPhoneNumber(), historyTime);
		}
	    SharedPreferences.Editor editor = mPrefs.edit();
		// The whole map is saved as one JSON object string, keyed by phone number.
		editor.putString(KEY_NOTIFY_CONTACT_HISTORY,new JSONObject(mapOfContactsInHistory).toString());
		editor.commit();
	}

	public void purgeContactNotificationHistory(){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove(KEY_NOTIFY_CONTACT_HISTORY);
		editor.commit();
	}
	
	/**
	 * Reads the counter map back from its JSON string; a missing key gives an empty map.
	 */
	public Map<String,Integer> getContactNotificationHistory(){
		Map<String,Integer> mapOfContactsInHistory = new HashMap<String,Integer>();
		String historyContactJSON =  mPrefs.getString(KEY_NOTIFY_CONTACT_HISTORY,null);
		if(historyContactJSON != null){
			JSONObject jsonObj= null;
			try {
				jsonObj = new JSONObject(historyContactJSON);
				@SuppressWarnings("unchecked")
				Iterator<String> keys = jsonObj.keys();
				while (keys.hasNext()) {
					String phoneNumber = keys.next();
					int numberOfTimeContacted;
					try {
						// An entry that cannot be read as an int is skipped by the empty catch, so
						// the other counts are still returned.
						numberOfTimeContacted = jsonObj.getInt(phoneNumber);
						mapOfContactsInHistory.put(phoneNumber, numberOfTimeContacted);
					} catch (JSONException e) {
					}           

				}
				
			} catch (JSONException e) {
			}
		}
		// An unparsable JSON string also ends here, through the outer catch, with an empty map.
		return mapOfContactsInHistory;
	}
}
