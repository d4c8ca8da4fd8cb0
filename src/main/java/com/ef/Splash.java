/*
 * Shows the splash layout until its close button is pressed, which stores the checkbox state as
 * the "skipSplash" preference and closes the activity.
 */
package com.ef;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		final CheckBox chkSplash = (CheckBox) findViewById(R.id.chkSplash);
		Button closeSplash = (Button) findViewById(R.id.closeSplash);
		closeSplash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// commit writes before finish, so the choice is saved when the screen goes away.
				PreferenceManager.getDefaultSharedPreferences(Splash.this).edit().putBoolean("skipSplash", chkSplash.isChecked()).commit();
				finish();
			}
		});
	}
}
