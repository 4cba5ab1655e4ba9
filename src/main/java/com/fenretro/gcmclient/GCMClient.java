package com.fenretro.gcmclient;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.fenretro.gcmclient.exception.AuthenticationException;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCM client-side class (for Android devices) that communicates with remote third-party
 * GCM application severs.
 */
public class GCMClient {
	/**
	 * GCM client version.
	 */
	private static final String VERSION = "0.9.1";
	
	private static final String OS_TYPE = "ANDROID";
	
	private static final String DEFAULT_SERVICE_ROOT_URL = "http://gcm-server.example";
	
	private String _serviceRootURL;
	
	/**
	 * Instantiates a new GCMClient that will communicate with
	 * a default third-party GCM application server: the root URL set in the
	 * system property "com.fenretro.gcm.server", else DEFAULT_SERVICE_ROOT_URL.
	 * @see #GCMClient(String) 
	 */
	public GCMClient() {
		this(System.getProperty("com.fenretro.gcm.server", DEFAULT_SERVICE_ROOT_URL));
	}
	
	/**
	 * Instantiates a new GCMClient that will communicate with
	 * the specified third-party GCM application server.
	 * @param serviceRootURL the root URL of the third party GCM server.
	 * @see #GCMClient() 
	 */
	public GCMClient(String serviceRootURL) {
		_serviceRootURL = serviceRootURL;
	}
	
	public static String getVersion() {
		return VERSION;
	}
	
	/**
	 * Registration request from the app change service server.
	 * @param registrationID the ID of the phone, assigned by GCM.
	 * @param phoneNumber the phone number of the user (whose phone is contacting GCM).
	 * @return Result object in positive state if the registration was successful, in negative 
	 * state, otherwise.
	 * In the latter case, the result contains an integer-typed field contaning an application code error.
	 * If the error code is -1, then a server error occured.
	 * If the error code is -2, then an application error occured. 
     * @throws IOException in case of exception during HTTP connection to app change server
     */
	public Result register(String registrationID, String phoneNumber)
			throws IOException {
		return register(registrationID, phoneNumber, null);
	}
	
	public Result register(String registrationID, String phoneNumber, String internationalPhoneNumber)
    		throws IOException
    {    		  
		Log.i(getClass().getName(), "Registering to server : " + _serviceRootURL);
    	String urlString = _serviceRootURL + "/services/register";
    	Result result;
    	JSONObject jo = new JSONObject();
    	try {
    		jo.put("phoneNumber", phoneNumber);
    		
    		if(internationalPhoneNumber != null) {
    			jo.put("internationalPhoneNumber", internationalPhoneNumber);
    		}

    		jo.put("registrationID", registrationID);
    		jo.put("OSType", OS_TYPE);
    
    		Log.i(GCMClient.class.getName(), "Output request dump : " + jo.toString());
    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		String data = jo.toString();
	     
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr, "UTF-8");
    		owr.write(data, 0, data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			if(status == 0) {
    				String authKey = joRes.getString("authenticationKey");
    				result = new Result(true, authKey);
    			}
    			else {
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				result = new Result(false, errorCode);
    			}
    		}
    		else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			result = new Result(false, -1);
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		result = new Result(false, -2);
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    	
    	return result;
    }

	/**
	 * Sends a destination reached notification to the app change service server.
	 * @param authenticationKey The authentication key
	 * @param destinationPhoneNumbers A list of the destination numbers that have reached the destination.
	 * @param message The destination reached message
	 * @return Integer 0 if the notification was sent successfully. 
	 * Otherwise a return code (as an Integer number) is provided.
	 * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
	 */
    public Integer sendDestinationReachedNotification(String authenticationKey, List<String> destinationPhoneNumbers, String message)
    		throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/senddestinationnotification";
    	JSONObject jo = new JSONObject();
    	try {   		
    		JSONArray ja = new JSONArray();
    		jo.put("authenticationKey", authenticationKey);
    		for(String currDPN : destinationPhoneNumbers) {
    			JSONObject dpn = new JSONObject();
        		dpn.put("dpn", currDPN);    
        		ja.put(dpn);
    		}
    		jo.put("destinationPhoneNumbers", ja);
    		jo.put("message", message);

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		conn.setRequestProperty("Accept-Charset","UTF-8");
    		String data = jo.toString();
    		Log.i(GCMClient.class.getName(), "Data : " + maskedDump(jo));
    		Log.d(GCMClient.class.getName(), "Destination reached ; Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			if(status == 0) {
    				return 0;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			return -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		return -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    }
    
    /**
	 * Request asking that the given destination numbers be notified when the destination is reached.
	 * @param authenticationKey The authentication key
	 * @param destinationPhoneNumbers the list of phone numbers to be notified
	 * @param nickname user friendly destination nickname
	 * @return Integer 0 if the notification was sent successfully. 
	 * Otherwise a return code (as an Integer number) is provided.
	 * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
	 */
    public Integer requestDestinationReachedNotification(String authenticationKey, List<String> destinationPhoneNumbers, String nickname)
    		throws IOException, AuthenticationException
    {
    	return requestDestinationReachedNotification(authenticationKey, destinationPhoneNumbers, nickname, null, null);
    }
    
    /**
	 * Request asking that the given destination numbers be notified when the destination is reached.
	 * @param authenticationKey The authentication key
	 * @param destinationPhoneNumbers the list of phone numbers to be notified
	 * @param nickname user friendly destination nickname
	 * @param message A message to be displayed in the dialog warning the users that the destination had
	 * been reached. Only sent if not blank.
	 * @param extra An additional parameter sent along with the request. Only sent if not blank.
	 * @return Integer 0 if the notification was sent successfully. 
	 * Otherwise a return code (as an Integer number) is provided.
	 * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
	 */
    public Integer requestDestinationReachedNotification(String authenticationKey, List<String> destinationPhoneNumbers, String nickname, String message, String extra)
    		throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/requestdestinationnotification";
    	JSONObject jo = new JSONObject();
    	try {    		
    		JSONArray ja = new JSONArray();
    		jo.put("authenticationKey", authenticationKey);
    		for(String dpn : destinationPhoneNumbers) {
    			JSONObject currDPN = new JSONObject();
        		currDPN.put("dpn", dpn);    
        		ja.put(currDPN);
    		}
    		jo.put("destinationPhoneNumbers", ja);
    		jo.put("nickname", nickname);
    		if(message != null && message.trim().length() > 0) {
    			jo.put("message", message);
    		}
    		if(extra != null && extra.trim().length() > 0) {
    			jo.put("extra", extra);
    		}

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		
    		String data = jo.toString();
    		Log.d(GCMClient.class.getName(), "Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			if(status == 0) {
    				return 0;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			return -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		return -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    }
    
    /**
     * Upload user contact list to the app change service server
     * @param authenticationKey The authentication key
     * @param contactsPhoneNumbers The list of contacts phone numbers
     * @return Integer 0 if the operation was successfully. When an error occurs, 
     * an return code (as an Integer number) is provided.
     * 
     * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
     */
    public Integer uploadContacts(String authenticationKey, List<String> contactsPhoneNumbers) 
    		throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/uploadcontacts";
    	JSONObject jo = new JSONObject();
    	try {    		
    		JSONArray ja = new JSONArray();
    		jo.put("authenticationKey", authenticationKey);
    		for(String dpn : contactsPhoneNumbers) {
    			JSONObject currDPN = new JSONObject();
        		currDPN.put("num", dpn);    
        		ja.put(currDPN);
    		}
    		jo.put("contacts", ja);

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		
    		String data = jo.toString();
    		Log.d(GCMClient.class.getName(), "Upload contacts ; Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			if(status == 0) {
    				return 0;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			return -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		return -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    }
    
    /**
     * Add new contacts to the user contact list stored on the app change service server
     * @param authenticationKey The authentication key
     * @param contactsPhoneNumbers The list of the new contacts phone numbers to add
     * @return Integer 0 if the operation was successfully. When an error occurs, 
     * an return code (as an Integer number) is provided.
     * 
     * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
     */
    public Integer addContacts(String authenticationKey, List<String> contactsPhoneNumbers)
    		throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/addcontacts";
    	JSONObject jo = new JSONObject();
    	try {    		
    		JSONArray ja = new JSONArray();
    		jo.put("authenticationKey", authenticationKey);
    		for(String dpn : contactsPhoneNumbers) {
    			JSONObject currDPN = new JSONObject();
        		currDPN.put("num", dpn);    
        		ja.put(currDPN);
    		}
    		jo.put("contacts", ja);

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		
    		String data = jo.toString();
    		Log.d(GCMClient.class.getName(), "Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			if(status == 0) {
    				return 0;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			return -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		return -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    }
    
    /**
     * Remove contacts to the user contact list stored on the app change service server
     * @param authenticationKey The authentication key
     * @param contactsPhoneNumbers The list of the contacts phone numbers to remove
     * @return Integer 0 if the operation was successfully. When an error occurs, 
     * an return code (as an Integer number) is provided.
     * 
     * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
     */
    public Integer removeContacts(String authenticationKey, List<String> contactsPhoneNumbers)
    		throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/removecontacts";
    	JSONObject jo = new JSONObject();
    	try {    		
    		JSONArray ja = new JSONArray();
    		jo.put("authenticationKey", authenticationKey);
    		for(String dpn : contactsPhoneNumbers) {
    			JSONObject currDPN = new JSONObject();
        		currDPN.put("num", dpn);    
        		ja.put(currDPN);
    		}
    		jo.put("contacts", ja);

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		
    		String data = jo.toString();
    		Log.d(GCMClient.class.getName(), "Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			if(status == 0) {
    				return 0;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			return -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		return -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    }
    
    /**
     * Get number of contacts stored on the app change service server for the given user.
     * @param authenticationKey The authentication key
     * @return the number of contacts stored on the server if the operation was successful.
     * Otherwise an error code is returned.
     * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
     */
    public Integer getNumberOfContacts(String authenticationKey) 
    		throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/getnumberofcontacts";
    	JSONObject jo = new JSONObject();
    	Integer nbContacts = -1;
    	
    	try {    		
    		jo.put("authenticationKey", authenticationKey);

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		
    		String data = jo.toString();
    		Log.d(GCMClient.class.getName(), "Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			
    			if(status == 0) {
    				nbContacts = (int)joRes.getLong("nb_contacts");
    				return nbContacts;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			nbContacts = -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		nbContacts = -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    	
    	return nbContacts;
    }
    
    /**
     * Get number of contacts stored on the app change service server that are using the app change service
     * for the given user.
     * @param authenticationKey The authentication key
     * @return the number of matching contacts stored on the server if the operation was successful.
     * Otherwise an error code is returned.
     * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
     */
    public Integer getNumberOfRegisteredContacts(String authenticationKey) 
    		throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/getnumberofregisteredcontacts";
    	JSONObject jo = new JSONObject();
    	Integer nbContacts = -1;
    	
    	try {    		
    		jo.put("authenticationKey", authenticationKey);

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		
    		String data = jo.toString();
    		Log.d(GCMClient.class.getName(), "Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			
    			if(status == 0) {
    				nbContacts = (int)joRes.getLong("nb_contacts");
    				return nbContacts;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			nbContacts = -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		nbContacts = -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    	
    	return nbContacts;
    }
    
    /**
     * Get the phone numbers of the registered users among the list of contacts of the given user.
     * @param authenticationKey The authentication key
     * @return Result object in positive state containing the list of phone numbers if the operation
     * was successful, in negative state containing an error code otherwise.
     * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
     */
    public Result getRegisteredContacts(String authenticationKey) 
    		throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/getregisteredcontacts";
    	JSONObject jo = new JSONObject();
    	Result result;
    	List<String> contactsPhoneNumber = new ArrayList<String>();
    	
    	try {    		
    		jo.put("authenticationKey", authenticationKey);

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		
    		String data = jo.toString();
    		Log.d(GCMClient.class.getName(), "Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			
    			JSONArray jaContacts = joRes.optJSONArray("contacts");
    			
    			if(jaContacts != null) {
	    			for(int i=0; i<jaContacts.length(); i++) {
	    				String contactNumber = jaContacts.getString(i);
	    				contactsPhoneNumber.add(contactNumber);
	    			}
    			}
    			
    			if(status == 0) {
    				result = new Result(true, contactsPhoneNumber);
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				result = new Result(false, errorCode);
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			result = new Result(false, -1);
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		result = new Result(false, -2);
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    	
    	return result;
    }
    
    /**
     * Send the response to a destination notification request back to the app change service server.
     * @param authenticationKey The authentication key aquired at app registration
     * @param destinationPhoneNumber The requesting contact phone number
     * @param isAuthorized A Boolean indicating whether the user has accepted or not the request
     * @return Integer 0 if the operation was successfully processed. When an error occurs, 
     * an return code (as an Integer number) is provided.
     * 
     * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
     */
    public Integer sendDestinationReachedNotificationRequestResponse(String authenticationKey, String destinationPhoneNumber, Boolean isAuthorized) 
    		throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/senddestinationnotificationrequestresponse";
    	JSONObject jo = new JSONObject();
    	
    	try {    		
    		jo.put("authenticationKey", authenticationKey);
    		jo.put("destinationPhoneNumber", destinationPhoneNumber);
    		jo.put("response", isAuthorized);

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		
    		String data = jo.toString();
    		Log.d(GCMClient.class.getName(), "Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			if(status == 0) {
    				return 0;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			return -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		return -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    }
    
    /**
     * Send a request to activate the location updates 
     * @param authenticationKey The authentication key aquired at app registration
     * @param destinationPhoneNumbers the list of phone numbers to be notified
     * @param requestedDurationInMinutes the period, in minutes, during which the
     * sender would like to receive the location updates
     * @return Integer 0 if the operation was successfully processed. When an error occurs, 
     * an return code (as an Integer number) is provided.
     * 
     * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
     */
    public Integer requestPositionUpdates(String authenticationKey, List<String> destinationPhoneNumbers, Integer requestedDurationInMinutes) 
    		throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/requestpositionupdates";
    	JSONObject jo = new JSONObject();
    	try {    		
    		JSONArray ja = new JSONArray();
    		jo.put("authenticationKey", authenticationKey);
    		for(String dpn : destinationPhoneNumbers) {
    			JSONObject currDPN = new JSONObject();
        		currDPN.put("dpn", dpn);    
        		ja.put(currDPN);
    		}
    		jo.put("destinationPhoneNumbers", ja);
    		jo.put("expectedDuration", requestedDurationInMinutes);

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		
    		String data = jo.toString();
    		Log.d(GCMClient.class.getName(), "Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			if(status == 0) {
    				return 0;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			return -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		return -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    }
    
    /**
     * Send back the user response to the location updates requests 
     * @param authenticationKey The authentication key that has been acquired
     * at user registration
     * @param destinationPhoneNumber the senders phone numbers
     * @param isAuthorized true if the user grants the request, false otherwise
     * @param allowedDurationInMinutes the duration, in minutes, during which periodic
     * position updates are granted
     * @return Integer 0 if the operation was successfully processed. When an error occurs, 
     * an return code (as an Integer number) is provided.
     * 
     * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
     */
    public Integer sendPositionUpdatesRequestResponse(String authenticationKey, String destinationPhoneNumber, 
    		Boolean isAuthorized, Integer allowedDurationInMinutes) throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/sendpositionupdatesrequestresponse";
    	JSONObject jo = new JSONObject();
    	
    	try {    		
    		jo.put("authenticationKey", authenticationKey);
    		jo.put("destinationPhoneNumber", destinationPhoneNumber);
    		jo.put("response", isAuthorized);
    		if(isAuthorized) {
    			Calendar cal = Calendar.getInstance();
    			cal.setTime(new Date());
    			cal.add(Calendar.MINUTE, allowedDurationInMinutes);
    			
    			jo.put("allowedDuration", allowedDurationInMinutes);
    			jo.put("updatesTerminationTime", cal.getTime().getTime());
    		}

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		
    		String data = jo.toString();
    		Log.d(GCMClient.class.getName(), "Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			if(status == 0) {
    				return 0;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			return -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		return -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    }
    
    /**
     * Send a location update to the given phone numbers 
     * @param authenticationKey The authentication key aquired at app registration
     * @param destinationPhoneNumbers the list of phone numbers to be notified
     * @param locationLatitude the latitude
     * @param locationLongitude the longitude
     * @param locationTimestamp the timestamp of the position
     * @param updatesTerminationTime the time after which the location updates shall be 
     * ceased
     * @return Integer 0 if the operation was successfully processed. When an error occurs, 
     * an return code (as an Integer number) is provided.
     * 
     * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
     */
    public Integer sendPositionUpdate(String authenticationKey, List<String> destinationPhoneNumbers, 
    		Double locationLatitude, Double locationLongitude, Date locationTimestamp, Date updatesTerminationTime) 
    				throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/sendpositionupdate";
    	JSONObject jo = new JSONObject();
    	try {    		
    		JSONArray ja = new JSONArray();
    		jo.put("authenticationKey", authenticationKey);
    		for(String dpn : destinationPhoneNumbers) {
    			JSONObject currDPN = new JSONObject();
        		currDPN.put("dpn", dpn);    
        		ja.put(currDPN);
    		}
    		jo.put("destinationPhoneNumbers", ja);
    		JSONObject joLocation = new JSONObject();
    		joLocation.put("latitude", locationLatitude);
    		joLocation.put("longitude", locationLongitude);
    		joLocation.put("timestamp", locationTimestamp.getTime());
    		
    		jo.put("location", joLocation);
    		jo.put("updatesTerminationTime", updatesTerminationTime.getTime());

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		conn.setRequestProperty("Accept-Charset","UTF-8");
    		String data = jo.toString();
    		Log.i(GCMClient.class.getName(), "Data : " + maskedDump(jo));
    		Log.d(GCMClient.class.getName(), "Destination reached ; Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			if(status == 0) {
    				return 0;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			return -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		return -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    }
    
    /**
     * Send a notification to terminate the location updates 
     * @param authenticationKey The authentication key aquired at app registration
     * @param destinationPhoneNumber the phone number to be notified
     * @param updatesTerminationTime the time after which the location updates shall be 
     * ceased
     * @return Integer 0 if the operation was successfully processed. When an error occurs, 
     * an return code (as an Integer number) is provided.
     * 
     * If the error code is -1, then a server error occured (HTTP response code other than 200).
	 * If the error code is -2, then a parsing error occured. 
     * 
     * @throws IOException in case of exception during HTTP connection to app change server
     * @throws AuthenticationException in case the provided authentication key is invalid.
     */
    public Integer sendPositionUpdatesTermination(String authenticationKey, String destinationPhoneNumber, Date updatesTerminationTime) 
    		throws IOException, AuthenticationException
    {
		String urlString = _serviceRootURL + "/services/sendpositionupdatestermination";
    	JSONObject jo = new JSONObject();
    	
    	try {    		
    		jo.put("authenticationKey", authenticationKey);
    		jo.put("destinationPhoneNumber", destinationPhoneNumber);
    		jo.put("updatesTerminationTime", updatesTerminationTime.getTime());

    		URL obj = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-type", "application/json");
    		conn.setRequestProperty("Accept", "application/json");
    		
    		String data = jo.toString();
    		Log.d(GCMClient.class.getName(), "Output request dump : " + maskedDump(jo));
    		conn.setDoOutput(true);
    		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    		OutputStreamWriter owr = new OutputStreamWriter(wr,"UTF-8");
    		owr.write(data,0,data.length());
    		owr.flush();
    		owr.close();
    		wr.close();
    		if(conn.getResponseCode() == 200) {
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String inputLine;
    			StringBuffer response = new StringBuffer();
    			while((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			JSONObject joRes = new JSONObject(response.toString());
    			int status = (int)joRes.getLong("status");
    			if(status == 0) {
    				return 0;
    			}
    			else {
    				if(status == AuthenticationException.getStatusCode().intValue()) {
    					throw new AuthenticationException();
    				}
    				
    				int errorCode = status - 100;
    				Log.e(GCMClient.class.getName(), "Third-party server returned error code : " + Integer.toString(errorCode));
    				return errorCode;
    			}
    		} else {
    			Log.e(GCMClient.class.getName(), "Server response code : " + conn.getResponseCode());
    			return -1;
    		}
    	} catch(JSONException e) {
    		Log.e(GCMClient.class.getName(), e.getMessage());
    		return -2;
    	} catch (MalformedURLException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.e(GCMClient.class.getName(), e.getMessage());
			throw e;
		}
    }
    
    /**
     * Registers the application to the GCM server
     * @param applicationID your third-party application ID (mainly the sender ID used to register on GCM)
     * @param applicationContext the Context of your app
     * @return the registration ID returned by GCM
     * @throws IOException if the application failed to communicate with the GCM server
     */
    public String registerToGCMServer(String applicationID, Context applicationContext) 
    		throws IOException 
    {
    	Log.w(this.getClass().getName(), ">>registerToGCMServer");
    	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(applicationContext);
		String registrationID = gcm.register(applicationID);
       	Log.i(this.getClass().getName(), "Get registration ID from GCM : " + registrationID);
       	Log.w(this.getClass().getName(), "<<registerToGCMServer");
       	
       	return registrationID;
    }
    
    /**
     * Registers the application to the GCM server, retrying on failure
     * @param applicationID your third-party application ID (mainly the sender ID used to register on GCM)
     * @param applicationContext the Context of your app
     * @param maxRetries the number of retries after the first attempt
     * @param secondsBetweenRetries the delay, in seconds, after each attempt
     * @return the registration ID, if the registration was successful, null otherwise
     * @throws IOException if the last attempt failed to communicate with the GCM server
     */
    public String registerToGCMServer(String applicationID, Context applicationContext, int maxRetries, int secondsBetweenRetries) 
    		throws IOException 
    {
    	for(int i=0; i<=maxRetries; i++) {
    		try {
    			Log.i(this.getClass().getName(), "Try registration to GCM server... Try number " + String.valueOf(i+1));
    			return registerToGCMServer(applicationID, applicationContext);
    		} catch(IOException ioe) {
    			Log.d(this.getClass().getName(), "Exception caught : " + ioe.getMessage());
    			if(i >= maxRetries) {
    				Log.d(this.getClass().getName(), "Last retry : rethrow IOException");
    				throw ioe;
    			}
    		} catch(RuntimeException re) {
    			Log.d(this.getClass().getName(), "Exception caught : " + re.getMessage());
    		} finally {
    			SystemClock.sleep(secondsBetweenRetries*1000);
    		}
    	}
    	
    	Log.e(this.getClass().getName(), "Max retry reached");
    	return null;
    }
    
    /**
     * Request dump for the logs, with the authentication key hidden.
     */
    private static String maskedDump(JSONObject jo) {
    	try {
    		JSONObject copy = new JSONObject(jo.toString());
    		if(copy.has("authenticationKey")) {
    			copy.put("authenticationKey", "***");
    		}
    		return copy.toString();
    	} catch(JSONException e) {
    		return "";
    	}
    }
}
