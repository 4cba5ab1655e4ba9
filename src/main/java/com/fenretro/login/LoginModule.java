/*
 * Registers the device for push messaging and with the backend, then stores the resulting user and
 * rebuilds its contacts. register gets a registration id from gcmClient and hands it to
 * sendRegistrationIdToBackend. That method normalizes the phone number, calls gcmClient.register,
 * and on success saves a User through DaoUser before reinitializing ContactManager. Every
 * registration, across all instances, runs under the LoginModule class lock, and the static
 * loginProcessing flag is true while one is running. Exceptions raised during registration are
 * turned into a returned message string.
 */
package com.fenretro.login;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenretro.MainActivity;
import com.fenretro.bean.User;
import com.fenretro.contact.ContactManager;
import com.fenretro.dao.DaoUser;
import com.fenretro.gcmclient.GCMClient;
import com.fenretro.gcmclient.Result;
import com.fenretro.util.Util;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;

public class LoginModule {
	
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private Context context;
	private GCMClient gcmClient;
	private ContactManager contactManager;
	/**
	 * The flag is static, so all instances share it; it is only changed inside the class-locked
	 * block in register.
	 */
	private static boolean loginProcessing;
	
	public LoginModule(Context context) {
		this.context =  context;
		this.contactManager = new ContactManager();
		this.gcmClient = new GCMClient();
	}
	
	public boolean isLoginProcessing() {
		return LoginModule.loginProcessing;
	}
	
	/**
	 * The synchronized block returns at once. Its only effect is to block the caller until any
	 * thread currently inside register releases the class lock.
	 */
	public void waitEndCurrentLogin() {
		synchronized (LoginModule.class) {
			return;
		}
	}
	
	
	/**
	 * 
	 * @param phoneNumber
	 * @param nickname
	 * @return String : empty if register has succeeded, error message if it has failed
	 */
	public String register(String phoneNumber, String nickname) {
		// It stays empty on success; on failure it becomes "Error :" followed by the exception
		// message. For example, a backend refusal returns "Error :Error when launching application
		// : <content>".
		String msg = "";
		synchronized (LoginModule.class) {
			try {
				loginProcessing = true;

				String regid = gcmClient.registerToGCMServer(SENDER_ID, context, 10, 2);
				sendRegistrationIdToBackend(regid, phoneNumber, nickname);
			} catch (IOException ioex) {
				msg = "Error :" + ioex.getMessage();
				ioex.printStackTrace();
				Log.e(MainActivity.class.getName(), "IO Error exception raised : " + msg);
			} catch (Exception ex) {
				msg = "Error :" + ex.getMessage();
				Log.e(MainActivity.class.getName(), "Error exception raised : " + msg);
			} finally {
				// Reset in finally so a failed registration does not leave the flag stuck at true.
				loginProcessing = false;
			}
		}
		return msg;	
	}
	
	private void sendRegistrationIdToBackend(String registrationID, String phoneNumber, String nickName) throws Exception {
		Log.w(this.getClass().getName(), ">>sendRegistrationIdToBackend");
		
		String internationalPhoneNumber = null;
		
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The default region comes from the SIM's country, uppercased for the parser. When that is
		// blank, the device locale's country is used instead.
		String defaultCountry = tMgr.getSimCountryIso().toUpperCase();
		if (defaultCountry == null || defaultCountry.trim().equalsIgnoreCase("")) {
			defaultCountry = context.getResources().getConfiguration().locale.getCountry();
		}
		
		try {
			// The default region is used to interpret numbers that are written without a leading +
			// and country code.
			Phonenumber.PhoneNumber phoneNumberObj = PhoneNumberUtil.getInstance().parse(phoneNumber, defaultCountry);
			// The national format is reduced to digits only; the international form below keeps a
			// leading + if it had one.
			phoneNumber = PhoneNumberUtil.getInstance().format(phoneNumberObj, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).replaceAll("\\D+","");
			internationalPhoneNumber = PhoneNumberUtil.getInstance().format(phoneNumberObj, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
			boolean hasplus = internationalPhoneNumber.startsWith("+");
			internationalPhoneNumber = internationalPhoneNumber.replaceAll("\\D+","");
			if (hasplus) {
				internationalPhoneNumber = "+" + internationalPhoneNumber;
			}
		} catch (Exception e) {
			e.printStackTrace();

			// If parsing fails, the raw input is only stripped of non-digits. For example, "+1
			// (555) 010-0000" becomes "+15550100000", and internationalPhoneNumber stays null when
			// it is sent.
			boolean hasPlus = phoneNumber.startsWith("+");
			phoneNumber = phoneNumber.replaceAll("\\D+","");
			if (hasPlus) {
				phoneNumber = "+" + phoneNumber;
			}
		}
		Result result = gcmClient.register(registrationID, phoneNumber, internationalPhoneNumber);
		if (result.isSuccess()) {
			DaoUser daoUser = null;
			User curUser = DaoUser.getDaoUser().getUser();
			// On success the result's content is cast to String and treated as the authentication
			// key.
			String authKey = (String) result.getContent();
			User newUser;
			// An existing user object is reused and overwritten, so any fields not set below keep
			// their stored values.
			if (curUser == null) {
				newUser = new User();
			} else {
				newUser = curUser;
			}
			
			newUser.setAuthenticationKey(authKey);
			newUser.setRegistrationId(registrationID);
			newUser.setRegisteredVersion(Util.getAppVersion(context));
			newUser.setPhoneNumber(phoneNumber);
			newUser.setNickName(nickName);
			
			// An existing user keeps its notification preferences; a new user starts with battery
			// notification off and notifications on.
			if(curUser != null) {
				newUser.setNotiFyWhenNoBattery(curUser.getNotiFyWhenNoBattery());
				newUser.setReceiveNotif(curUser.getReceiveNotif());
			}
			else {
				newUser.setNotiFyWhenNoBattery(false);
				newUser.setReceiveNotif(true);
			}
				
			
			Log.w(this.getClass().getName(), Thread.currentThread().getName() + " - Registered to server and got authKey");
			daoUser = DaoUser.getDaoUser();
			
			if (daoUser.getUser() != null) {
			}
			Log.w(this.getClass().getName(), "[sendRegistrationIdToBackend]");
			daoUser.saveUser(newUser);
			Util.initializeDefaultMessage(context);
			
			// Reinitialize the contacts for the registered user
			contactManager.reInitContactManager(newUser);
			// The contact manager is re-pointed at the saved user before contacts are reloaded
			// asynchronously.
			contactManager.initContactsAsync();
		} else {
			String msg = "Error when launching application";
			// The backend content is appended only when it is a non-blank String; the thrown
			// exception is caught by register.
			if (result.getContent() != null && result.getContent() instanceof String && !((String)result.getContent()).trim().equalsIgnoreCase("")) {
				msg += " : " +  result.getContent();
			}
			throw new Exception(msg);
		}
		Log.w(this.getClass().getName(), "<<sendRegistrationIdToBackend");
	}

}
