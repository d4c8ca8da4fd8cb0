/*
 * Sends a user name and GCM registration id to CommonUtilities.SERVER_URL as a POST, then reports
 * the outcome through CommonUtilities.displayMessage with either the registered or the error
 * string.
 */
package com.ef;

import android.content.Context;
import android.util.Log;

import com.ef.library.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device's GCM id with the server.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities -->";

	static void register(Context context, String name, String regId) {
		Log.d(TAG, "registering device (regId = " + regId + ")");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("regId", regId));
		JSONObject json = new JSONParser().makeHttpRequest(CommonUtilities.SERVER_URL, "POST", params);

		// Stays false unless the reply has an integer "success" equal to 1; a missing or
		// non-numeric key throws and is logged with the whole reply.
		boolean registered = false;
		try {
			registered = json.getInt("success") == 1;
		} catch (JSONException e) {
			Log.e(TAG, "register failed: " + json.toString(), e);
		}
		if (registered) {
			CommonUtilities.displayMessage(context, context.getString(R.string.server_registered));
		} else {
			CommonUtilities.displayMessage(context, context.getString(R.string.server_register_error));
		}
	}
}
