/*
 * Handles push registration and incoming push messages for the chat channels. onRegistered sends
 * the registration id with the stored username to the app server. onMessage builds a notification
 * from the message extras, adding sound, vibration and light only where the user's preferences
 * enable them. Tapping the notification opens ShoutBox for that channel with its parent back
 * stack. The handler also turns the screen on for six seconds and broadcasts the message locally
 * so an open screen can react.
 */
package com.ef;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Tag used on log messages.
	 */
    private static final String TAG = "GCMIntentService -->";
    
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    public GCMIntentService() {
		// The sender id from CommonUtilities, not the field above, is what the base service uses.
		super(CommonUtilities.SENDER_ID);
	}
    Notification myNotification;

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "onRegistered: registrationId=" + registrationId);
		CommonUtilities.displayMessage(context, "Your device registred with GCM");
		String name;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		name = pref.getString("username", "");
		// The username is read from the same preference the channel requests use, so the server
		// can tie this device to that user.
		ServerUtilities.register(context, name, registrationId);
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
		Log.i(TAG, "onUnregistered: registrationId=" + registrationId);
		
		return;
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		String message = intent.getStringExtra("message");
		String channel = intent.getStringExtra("channel");
		String channelname = intent.getStringExtra("channelname");
		String thumbURL = intent.getStringExtra("thumburl");

               
        Log.d(TAG, "channel="+channel);
        Log.d(TAG, "thumbURL=" +thumbURL);
        
        Log.d(TAG, "channelname="+channelname);

		NotificationCompat.Builder notification =
				new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Shoutbox")
				.setContentText(message);
		notification.setAutoCancel(true);
		//get user preferences for push notifications
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// All three options default to off when the user has never set them.
		boolean sound = prefs.getBoolean("PushMessageSound",false);
		boolean vibrate = prefs.getBoolean("PushMessageVibrate",false);
		boolean light = prefs.getBoolean("PushMessageLight",false);
		//Sound
		if (sound == true) {
			Uri playsound = Uri.parse("android.resource://" + this.getPackageName()+"/" +
					R.raw.knock_door);
			notification.setSound(playsound);
		}
		//Vibrate
		if (vibrate == true) {
			// The pattern starts with a delay: wait 100 ms, vibrate 50, wait 100, vibrate 50, wait
			// 100, vibrate 100.
			notification.setVibrate(new long[] {100, 50, 100, 50, 100, 100});
		}
		//Flash Light
		if (light == true) {
			// Green light, on for 200 ms and off for 4000 ms.
			notification.setLights(Color.GREEN, 200, 4000);
		}
		
		
		Intent resultIntent = new Intent(this, ShoutBox.class);
		resultIntent.putExtra("ChannelID", channel);
		resultIntent.putExtra("ChannelName", channelname);
		resultIntent.putExtra("thumbURL", thumbURL);
		

		TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
		// Adds the back stack
		stackBuilder.addParentStack(ShoutBox.class);
		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Gets a PendingIntent containing the entire back stack
		int pushchannel = Integer.valueOf(channel);
		// The numeric channel is the request code, so each channel keeps its own PendingIntent and
		// FLAG_UPDATE_CURRENT refreshes its extras; a non-numeric channel makes Integer.valueOf
		// throw NumberFormatException.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
		    pushchannel,
		    PendingIntent.FLAG_UPDATE_CURRENT
		);
		  
		notification.setContentIntent(resultPendingIntent);
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using the channel as the notification id means a new message replaces that channel's
		// earlier notification instead of stacking.
		notificationManager.notify(Integer.valueOf(channel) , notification.build());

		
		PowerManager pm = ( PowerManager )context.getSystemService(
		        Context.POWER_SERVICE );
		// ACQUIRE_CAUSES_WAKEUP with a full wake lock turns the screen on when the message
		// arrives.
		final PowerManager.WakeLock mWakelock = pm.newWakeLock(
		PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH" );
		mWakelock.acquire();

		final Timer timer = new Timer();
		TimerTask timertask = new TimerTask()
		{
		    @Override
		    public void run () 
		    {
		        mWakelock.release();
		        timer.cancel(); // ends the timer's thread
		    }
		};
		// After 6000 ms the task releases the lock and cancels the timer, ending its thread.
		timer.schedule( timertask, 6000 ); //release after 6 seconds
		
		// The local "my-event" broadcast carries the channel under "channel", not "ChannelID", so
		// receivers must read that key.
		Intent intent2 = new Intent("my-event");
		intent2.putExtra("message", message);
		intent2.putExtra("channel", channel);
		intent2.putExtra("ChannelName", channelname);
		intent2.putExtra("thumbURL", thumbURL);

		
		LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
		broadcast.sendBroadcast(intent2);
		
	}


	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "onError: errorId=" + errorId);
		return;
	}

}
