/*
 * Shows one channel's shouts and posts new ones. onCreate reads the channel from the intent and
 * registers with GCM when no id exists; each onResume registers two receivers and reloads, and
 * onPause unregisters them. LoadShouts fetches the newest shouts into jsonlist behind an
 * AwesomeAdapter; PostShout sends the typed message with the stored login and reloads on success.
 * A local "my-event" broadcast naming this channel also triggers a reload, and tapping a picture
 * shout opens ViewSelectedPicture.
 */
package com.ef;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ef.library.JSONParser;
import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoutBox extends ListActivity implements View.OnClickListener {

	private static final String TAG = "ShoutBox -->";
	private static final String url = "http://www.shoutbox-api.example/c/api/shouts.php?num=";
	private static final String url_add_shout = "https://www.shoutbox-api.example/c/api/gcmtest/addshout.php";
	// keys AwesomeAdapter reads
	private static final String[] KEYS = { "shoutID", "name", "message", "date", "ispicture", "systemmessage" };

	JSONParser jsonParser = new JSONParser();
	/**
	 * Replaced, not appended to, by each LoadShouts; onListItemClick indexes it with the row
	 * position, so it has to be the list the adapter shows.
	 */
	ArrayList<HashMap<String, String>> jsonlist = new ArrayList<HashMap<String, String>>();
	String ChannelID;
	EditText shoutMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoutboxview);

		ChannelID = getIntent().getStringExtra("ChannelID");
		TextView ChannelName = (TextView) findViewById(R.id.ChannelName);
		ChannelName.setText(getIntent().getStringExtra("ChannelName"));
		shoutMessage = (EditText) findViewById(R.id.shoutmessage);
		Button bEditShout = (Button) findViewById(R.id.bEditShout);
		bEditShout.setOnClickListener(this);

		// register this device with GCM once
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Receivers are registered here and removed in onPause, so broadcasts reach the activity
		// only while it is in the foreground; the load here also refreshes after returning from
		// another screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("my-event"));
		registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		new LoadShouts().execute();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		// unregisterReceiver throws for a receiver that is not registered, so these calls rely on
		// the matching registrations made in onResume.
		unregisterReceiver(mHandleMessageReceiver);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		String message = shoutMessage.getText().toString();
		if (message.length() == 0) {
			return;
		}
		new PostShout().execute(message);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, String> shout = jsonlist.get(position);
		// A picture shout carries its file name in the "message" field, which is passed on as
		// "Filename".
		if (shout.get("ispicture").equals("1")) {
			Intent i = new Intent(this, ViewSelectedPicture.class);
			i.putExtra("Filename", shout.get("message"));
			startActivity(i);
		}
	}

	// GCMIntentService's local broadcast: reload when it names this channel
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "my-event for channel " + intent.getStringExtra("channel"));
			// Calling equals on ChannelID means an intent without a "channel" extra compares false
			// and triggers no reload.
			if (ChannelID.equals(intent.getStringExtra("channel"))) {
				new LoadShouts().execute();
			}
		}
	};

	// CommonUtilities.displayMessage
	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(ShoutBox.this, intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE), Toast.LENGTH_LONG).show();
		}
	};

	class LoadShouts extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ShoutBox.this);
			// Stored as a string; the default "50" asks for 50 shouts.
			String sb_totallines = pref.getString("sb_totallines", "50");
			String user = pref.getString("username", "");
			try {
				// Encoded for the query string, so a name like "a b" is sent as "a+b".
				user = URLEncoder.encode(user, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			JSONArray json = jsonParser.getJSONFromUrl(url + sb_totallines + "&channel=" + ChannelID + "&user=" + user);

			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// A shout lacking any one of the KEYS throws on that key and is skipped whole, so
			// every kept map has all six entries.
			for (int i = 0; i < json.length(); i++) {
				try {
					JSONObject c = json.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					for (String key : KEYS) {
						map.put(key, c.getString(key));
					}
					list.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> list) {
			// Assigned on the UI thread, where onListItemClick also reads it, so a click indexes
			// the list the new adapter shows.
			jsonlist = list;
			setListAdapter(new AwesomeAdapter(ShoutBox.this, jsonlist));
			// newest shout at the bottom
			getListView().setSelection(jsonlist.size() - 1);
		}
	}

	class PostShout extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(ShoutBox.this);
			pDialog.setMessage("Post Message..");
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ShoutBox.this);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", prefs.getString("username", "")));
			params.add(new BasicNameValuePair("password", prefs.getString("password", "")));
			params.add(new BasicNameValuePair("channelID", ChannelID));
			params.add(new BasicNameValuePair("message", args[0]));
			JSONObject json = jsonParser.makeHttpRequest(url_add_shout, "POST", params);
			Log.d(TAG, "addshout: " + json.toString());
			try {
				// Any reply without an integer "success" of 1 yields false, leaving the typed text
				// in place.
				return json.getInt("success") == 1;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			pDialog.dismiss();
			// Only a confirmed post clears the text box and reloads the shouts.
			if (success) {
				shoutMessage.setText("");
				new LoadShouts().execute();
			}
		}
	}
}
