package com.cyratro.plogging.commands;

import android.util.Log;

import com.cyratro.plogging.utils.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for every command. A subclass constructor sets the token and body fields, and callers then
 * invoke sendRequest.
 */
public class ServerRequest {
	private JSONObject mRequestBody = new JSONObject();
	private ServerResponseHandler mServerResponseHandler;	
	private String mURL;
	private String mToken;

	/** Constructor of the class.
	 * 
	 * @param URL
	 * 		the host api url
	 * 
	 * @param serverResponseHandler
	 * 		server response handler
	 */
	protected ServerRequest(String URL,
			ServerResponseHandler serverResponseHandler) {
		mURL = URL;
		mToken = null;
		mServerResponseHandler = serverResponseHandler;
	}
	
	protected void setToken(String token){
		mToken = token;
	}
	
	/**
	 * Putting a key again replaces its earlier value, and a null value removes the key from the
	 * body. JSONException is only printed, so a failed put just leaves the key out.
	 */
	protected void setRequestBody(String key, String value) {
		try {
			mRequestBody.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void setRequestBody(String key, int value) {
		try {
			mRequestBody.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * JSONObject rejects NaN and infinite doubles. That exception is caught here, so the key is
	 * simply absent from the body.
	 */
	protected void setRequestBody(String key, double value) {
		try {
			mRequestBody.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void setRequestBody(String key, JSONArray value) {
		try {
			mRequestBody.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the response is not a JSON object or lacks the key. getString turns a
	 * number into text, so 5 becomes "5".
	 */
	public String getResponseValue(String response, String key){
		String responseValue = null;
		try {
			JSONObject json = new JSONObject(response);
			responseValue = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseValue;
	}
	
	/**
	 * -1 means missing, unparsable or non-numeric, so a real server value of -1 cannot be told
	 * apart. getInt reads "7" as 7 and truncates 7.9 to 7.
	 */
	public int getResponseIntValue(String response, String key){
		int responseValue = -1;
		try {
			JSONObject json = new JSONObject(response);
			responseValue = json.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseValue;
	}

	/** Get Element(ArrayList) of 'key' from receive string, return a Array String  
	 * 
	 * @param response
	 * 	    server info
	 * @param key
	 *	    JSONObject key.
	 * @return
	 * 	    return JSONObject Element(ArrayList) string [Array]
	 */
	public String getResponseArrayString(String response, String key) {
		String responseValue = null;
		try {
			JSONObject json = new JSONObject(response);
			// Returns the array serialized back to text, or null if the key is absent or is not an
			// array.
			responseValue = json.getJSONArray(key).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseValue;
	}
	
	/** Get item 'num' from JSONArray, return a String  
	 * 
	 * @param response
	 * 	    server info
	 * @param num
	 *	    item of JSONArray.
	 * @return
	 * 	    return item of JSONArray
	 */
	public String getResponseArrayStringElement(String response,int num){
		String responseValue = null;
		try {
			JSONArray arr = new JSONArray(response);
			// The response must be JSON array text, and an index out of range returns null.
			responseValue = arr.getString(num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseValue;
	}

	/** Parse a string into a JSONArray, empty if the string is not valid
	 * 
	 * @param arrString
	 * 	    array string
	 * @return
	 * 	    return JSONArray 
	 */
	public JSONArray invertString2JSONArray(String arrString) {
		// The array starts empty, so input that fails the check or cannot be parsed gives an empty
		// array, never null.
		JSONArray arr = new JSONArray();
		if(!Global.checkStringIsValid(arrString))
			return arr;
		try {
			arr = new JSONArray(arrString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr;
	}

	/** JSONArray convert to List "List< Integer >"
	 * 
	 * @param json
	 * 	   JSONArray 
	 * @return
	 * 	    return List< Integer >
	 */
	public List<Integer> invertJSONArray2List(JSONArray json) {
		// Conversion stops at the first non-integer element and keeps the items before it. A null
		// array gives an empty list.
		List<Integer> list = new ArrayList<Integer>();
		try {
			for (int i = 0; i < json.length(); i++) {
				list.add(i, json.getInt(i));				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void sendRequest(){
		sendRequest(false);
	}
	
	public void sendRequest(boolean multiPart) {
		try {
			// Every send first pauses 100 ms on the calling thread. An interrupt only cuts the
			// pause short.
			Thread.sleep(100);
		} catch (Exception e) { }
		HttpResponseHandler httpResponseHandler = new HttpResponseHandler(
				mServerResponseHandler);
		// The body is serialized here, so changes made after sendRequest do not reach this
		// request.
		Runnable request = new HttpRequestRunnable(mURL, mToken, mRequestBody.toString(),
				httpResponseHandler, multiPart);
		Thread thread = new Thread(request);
		if (Global.D) {
			Log.d("SendRequest", "mRequestBody="
					+ mRequestBody.toString());
		}
		thread.start();
	}

	public String getApiUrl() {
		return mURL;
	}
}
