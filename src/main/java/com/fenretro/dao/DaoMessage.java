package com.fenretro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenretro.MainActivity;
import com.fenretro.bean.Message;
import com.fenretro.database.SqlLiteZen2Go;
import com.fenretro.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of the SQLite table Message, opening and closing the database for each
 * operation, and keeps the id of the message to send in the shared preference file.
 */
public class DaoMessage {

	private static final String KEY_MESSAGE_USED_TO_NOTIFY = "KEY_MESSAGE_USED_TO_NOTIFY";

	private static final String SHARED_PREFERENCE_NAME = MainActivity.class.getSimpleName();

	/** Struture contenant toutes les préférences */
	private final SharedPreferences mPrefs;
	private Context contexte;

	public static DaoMessage getDaoMessage(final Context contexte) {
		return new DaoMessage(contexte);
	}

	public DaoMessage(final Context contexte) {
		this.contexte = contexte;
		mPrefs = contexte.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Ouvre la base SQLite à partir du helper.
	 *
	 * @return La base ouverte.
	 */
	private SQLiteDatabase openDB() {

		// Each public operation opens its own handle and closes it in a finally block.
		SQLiteDatabase idSQLiteDB = SqlLiteZen2Go.openDB(contexte);
		return idSQLiteDB;
	}

	/**
	 * Ferme la base SQLite
	 *
	 * @param pDB Référence sur la base SQLite à fermer.
	 */
	private void closeDB(final SQLiteDatabase pDB) {
		// Skips closing when opening failed and left null, or when the handle is already closed.
		if (pDB != null && pDB.isOpen()) {
			SqlLiteZen2Go.closeDB(pDB);
		}
	}

	/**
	 * This method returns the choosen message
	 *
	 * @return an {@link Message}
	 */
	public Message readChoosenMessage() {
		String[] where = new String[1];
		where[0] = String.valueOf(1);

		String selection = "is_choosen" + "=?";
		// Returns the first matching row, or null when none match; if several rows carry the flag,
		// which one comes first depends on the table's row order.
		Message message = readSpecifiedMessage(selection, where);
		return message;
	}

	/**
	 * This method returns the personalized (non default) message
	 *
	 * @return an {@link Message}
	 */
	public Message readPersonalizedMessage() {
		String[] where = new String[1];
		where[0] = String.valueOf(0);

		String selection = "is_default" + "=?";
		Message message = readSpecifiedMessage(selection, where);
		return message;
	}

	/**
	 * This method returns the default message
	 *
	 * @return an {@link Message}
	 */
	public Message readDefaultMessage() {
		String[] where = new String[1];
		where[0] = String.valueOf(1);

		String selection = "is_default" + "=?";
		Message message = readSpecifiedMessage(selection, where);
		return message;
	}

	/**
	 * This method returns the specified message
	 *
	 * @param selectionValue WHERE clause of reading query
	 * @param where          arguments of reading query
	 * @return an {@link Message}
	 */
	private Message readSpecifiedMessage(final String selectionValue, final String[] where) {
		Message message = null;

		String[] columns = { "_id", "message", "is_default", "is_internal", "is_choosen" };

		SQLiteDatabase idSQLiteDB = null;
		try {
			idSQLiteDB = openDB();
			Cursor cursor = idSQLiteDB.query("Message", columns, selectionValue, where, null, null, null);

			// Reading a row runs getMessageFromCursor, which may rewrite default messages through
			// updateMessage, each opening its own database handle while this one is still open.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				message = getMessageFromCursor(cursor);
			}
			cursor.close();
		} finally {
			closeDB(idSQLiteDB);
		}

		return message;
	}

	/**
	 * This method returns messages
	 *
	 * @return a list of {@link Message}
	 */
	public List<Message> readListMessage() {
		List<Message> listOfMessage = new ArrayList<Message>();

		String[] columns = { "_id", "message", "is_default", "is_internal", "is_choosen" };

		SQLiteDatabase idSQLiteDB = null;
		try {
			idSQLiteDB = openDB();
			Cursor cursor = idSQLiteDB.query("Message", columns, null, null, null, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Message message = getMessageFromCursor(cursor);
					listOfMessage.add(message);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} finally {
			closeDB(idSQLiteDB);
		}
		return listOfMessage;
	}

	/**
	 * This method returns the message that match with the specified key
	 *
	 * @param id Id of the message to read
	 * @return an {@link Message}
	 */
	private Message getMessagebyId(final int id) {
		Message message = null;

		String[] columns = { "_id", "message", "is_default", "is_internal", "is_choosen" };
		SQLiteDatabase idSQLiteDB = null;
		try {
			idSQLiteDB = openDB();

			String[] where = new String[1];
			where[0] = String.valueOf(id);

			Cursor cursor = idSQLiteDB.query("Message", columns, "_id" + "=?", where, null, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				message = getMessageFromCursor(cursor);
			}
			cursor.close();
		} finally {
			closeDB(idSQLiteDB);
		}
		return message;
	}


	/**
	 * This method compares the default message with the one stored in the local database
	 * and stores the new default message if they differ
	 *
	 * @param message the message read from the database
	 */
	private void checkAndUpdateLanguageChange(final Message message) {

		// A stored default text differing from Util.getDefaultMessage, in any case, is taken as a
		// language change and rewritten; the comparison ignores case, so a difference only in case
		// triggers nothing.
		if (message.getIsDefault() && !message.getMessage().equalsIgnoreCase(Util.getDefaultMessage(contexte))){

			// IF message has been define by the main user
			Message personalizedMessage = readPersonalizedMessage();
			// A personalized row holding the same old default text is switched to the new default
			// too, so it keeps matching the default message.
			if (personalizedMessage != null && message.getMessage().equalsIgnoreCase(personalizedMessage.getMessage())){
				personalizedMessage.setMessage(Util.getDefaultMessage(contexte));
				updateMessage(personalizedMessage);
			}

			message.setMessage(Util.getDefaultMessage(contexte));
			updateMessage(message);

		}
	}

	/**
	 * Fonction qui retourne un objet {@link Message} initialisé avec les données du {@link Cursor}
	 * passé en paramètre.
	 *
	 * @param pCursor Le {@link Cursor} dans lequel se trouvent les données pour l'{@link Message}
	 * @return {@link Message} contenant les données du {@link Cursor}.
	 */
	private Message getMessageFromCursor(final Cursor pCursor) {

		Message message = new Message();

		// -- Rempli l'objet Message avec les données de la DB
		message.setId(pCursor.getInt(pCursor.getColumnIndex("_id")));
		message.setMessage(pCursor.getString(pCursor.getColumnIndex("message")));
		// SQLite has no boolean type: the flags are stored as integers and only 1 maps to true.
		message.setIsDefault(pCursor.getInt(pCursor.getColumnIndex("is_default")) == 1);
		message.setIsInternal(pCursor.getInt(pCursor.getColumnIndex("is_internal")) == 1);
		message.setIsChoosen(pCursor.getInt(pCursor.getColumnIndex("is_choosen")) == 1);

		// Runs for every row read, so even reading can write to the database.
		checkAndUpdateLanguageChange(message);

		return message;
	}

	/**
	 * Créer en base le message passé en paramètre.
	 *
	 * Modifie au passage le paramètre en y stockant son ID.
	 *
	 * @param newMessage Le {@link Message} du message à rajouter.
	 */
	public void createMessage(final Message newMessage) {
		SQLiteDatabase idSQLiteDB = null;
		try {
			idSQLiteDB = openDB();

			ContentValues cv = new ContentValues();
			cv.put("message", newMessage.getMessage());
			cv.put("is_choosen", newMessage.getIsChoosen());
			cv.put("is_default", newMessage.getIsDefault());
			cv.put("is_internal", newMessage.getIsInternal());

			// -- Puis insertion du nouveau message.
			long idValue = idSQLiteDB.insert("Message", null, cv);
			// insert returns -1 on failure, which becomes the message id here; a row id above
			// Integer.MAX_VALUE would be truncated by the cast.
			newMessage.setId((int) idValue);
		} finally {
			closeDB(idSQLiteDB);
		}
	}

	/**
	 * Désélectionne tous les messages puis enregistre le message passé en paramètre comme choisi
	 *
	 * @param message
	 *            Le {@link Message} à choisir.
	 */
	public void setChoosenMessage(final Message message){

		SQLiteDatabase idSQLiteDB = null;
		try {
			idSQLiteDB = openDB();
			ContentValues cv = new ContentValues();
			// Clears the flag on every row first, so after the update below at most this message
			// is chosen. The two steps are separate updates with no shared transaction.
			cv.put("is_choosen", false);

			idSQLiteDB.update("Message", cv, null, null);
		} finally {
			closeDB(idSQLiteDB);
		}

		// On sauvegarde le message choisi
		message.setIsChoosen(true);
		updateMessage(message);
	}

	/**
	 * Mise à jour du message en base
	 *
	 * @param message
	 *            Le {@link Message} du message à mettre à jour.
	 */
	public void updateMessage(final Message message){

		String[] where = new String[1];
		where[0] = String.valueOf(message.getId());

		ContentValues cv = new ContentValues();
		cv.put("message", message.getMessage());
		cv.put("is_choosen", message.getIsChoosen());
		cv.put("is_default", message.getIsDefault());
		cv.put("is_internal", message.getIsInternal());


		SQLiteDatabase idSQLiteDB = null;
		try {
			idSQLiteDB = openDB();
			// Updates by id only; a message with no matching id changes no row and gives no error.
			idSQLiteDB.update("Message", cv, "_id" + "=?", where);
		} finally {
			closeDB(idSQLiteDB);
		}
	}

	/**
	 * This method stores the current message to send
	 *
	 * @param message the current message
	 */
	public void setCurrentMessageToSend(final Message message) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(KEY_MESSAGE_USED_TO_NOTIFY, message.getId());
		editor.commit();
	}

	/**
	 * This method returns the message currently used to send to friends
	 *
	 * @return a {@link Message}
	 */
	public Message getCurrentMessageToSend() {
		Message message = null;

		// -1 marks that no message is stored; a stored id whose row was deleted still yields null.
		int idMessageToSend = mPrefs.getInt(KEY_MESSAGE_USED_TO_NOTIFY, -1);
		if (idMessageToSend != -1) {
			message = getMessagebyId(idMessageToSend);
		}
		return message;
	}

	/**
	 * This method purges the current message to send
	 *
	 */
	public void purgeCurrentMessageToSend() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove(KEY_MESSAGE_USED_TO_NOTIFY);
		editor.commit();
	}
}
