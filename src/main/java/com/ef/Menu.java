/*
 * Shows the main menu and opens a screen for each of its five buttons. When it is created, it
 * writes each preference default back to storage. It then opens the login screen if the username,
 * password or nickname is empty, and opens the splash screen unless the user chose to skip it.
 */
package com.ef;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class Menu extends Activity implements View.OnClickListener {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		// The activity itself is the click listener for all five buttons, so onClick tells them
		// apart by view id.
		Button bShoutBox = (Button) findViewById(R.id.bShoutBox);
		Button bViewLocation = (Button) findViewById(R.id.bViewLocation);
		Button bAbout = (Button) findViewById(R.id.bAbout);
		Button bPrefs = (Button) findViewById(R.id.bPrefs);
		Button bSlotGame = (Button) findViewById(R.id.bSlotGame);

		bShoutBox.setOnClickListener(this);
		bAbout.setOnClickListener(this);
		bViewLocation.setOnClickListener(this);
		bPrefs.setOnClickListener(this);
		bSlotGame.setOnClickListener(this);
		
	       // Each read falls back to a default when the key was never stored, for example "2" for
	       // theme and true for each push flag.
	       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	       
	       String theme = prefs.getString("theme", "2");
	       String slottheme = prefs.getString("slottheme", "orig");
	       String sb_totlines = prefs.getString("sb_totallines", "50");
	       String ChannelID = prefs.getString("channellist", "2");
	       
	       boolean PushMessage = prefs.getBoolean("PushMessage", true);
	       boolean PushMessageVibrate = prefs.getBoolean("PushMessageVibrate", true);
	       boolean PushMessageSound = prefs.getBoolean("PushMessageSound", true);
	       boolean PushMessageLight = prefs.getBoolean("PushMessageLight", true);
		   
	       
		// Writing the values back stores those defaults, so later readers of these keys find real
		// entries even if the preferences screen was never opened.
		SharedPreferences.Editor editor=prefs.edit();
		
		editor.putString("theme", theme);
		editor.putString("slottheme", slottheme);
		editor.putString("sb_totallines", sb_totlines);
		editor.putString("channellist", ChannelID);
		editor.putBoolean("PushMessage", PushMessage);
		editor.putBoolean("PushMessageVibrate", PushMessageVibrate);
		editor.putBoolean("PushMessageSound", PushMessageSound);
		editor.putBoolean("PushMessageLight", PushMessageLight);
		editor.commit();
		
			
		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");
		String nickname = prefs.getString("nickname", "");

	       // With "" as the default, a user who never entered credentials gets empty strings here,
	       // so any empty field counts as a failed login.
	       boolean login_error = (username == null) 
	                       || (password == null) 
	                       || (nickname == null) 
	                       || (username.length() == 0)
	                       || (password.length() == 0)
	                       || (nickname.length() == 0);

		if(login_error)
		{
		Intent log = new Intent(getApplicationContext(), Login.class);
		startActivity(log);
		}
		
		boolean skipSplash = prefs.getBoolean("skipSplash", false);
    	// The default is false, so the splash screen appears until the user turns skipSplash on.
    	if (skipSplash == false) {	
		Intent s = new Intent(Menu.this, Splash.class);
		startActivity(s);
    	}
		
	}
	public void onClick(View v) {
		// A click from any id not listed below does nothing.
		switch (v.getId()) {
		case R.id.bShoutBox:
			Intent ChannelSelect = new Intent(Menu.this, ChannelSelect.class);
			startActivity(ChannelSelect);
			break;
		case R.id.bSlotGame:
			Intent SlotGame = new Intent(Menu.this, SlotGame.class);
			startActivity(SlotGame);
			break;
		case R.id.bViewLocation:
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			String nickname = prefs.getString("nickname", "");
			// Only the exact nickname "MapTester" opens LocationActivity, and every other
			// nickname, including an empty one, opens ShoutGoogleMap.
			if (nickname.equals("MapTester")) {
				Intent ShoutGoogleMap = new Intent(Menu.this,
						LocationActivity.class);
				startActivity(ShoutGoogleMap);
			} else {
				Intent ShoutGoogleMap = new Intent(Menu.this,
						ShoutGoogleMap.class);
				startActivity(ShoutGoogleMap);
			}
			break;
		case R.id.bPrefs:
			Intent prefz = new Intent(Menu.this, AppPreferences.class);
			startActivity(prefz);
			break;
		case R.id.bAbout:
			Intent about = new Intent(Menu.this, About.class);
			startActivity(about);
			break;
		}
	}
}
