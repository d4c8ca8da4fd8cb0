package com.ef;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for GCM messaging.
 */
public final class CommonUtilities {

	/**
	 * Receivers must register for exactly this action, and they read the text under EXTRA_MESSAGE.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.ef.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";

	// Give your server registration url here
	static final String SERVER_URL = "http://www.shoutbox-api.example/c/api/gcmtest/register.php" ; 

	// Google project id
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";	

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "EF ShoutBox GCM";
	
	static final String APPVERSION = "20131102-01";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// This is a system-wide broadcast, unlike the LocalBroadcastManager event sent from
		// GCMIntentService.
		context.sendBroadcast(intent);
	}

}
