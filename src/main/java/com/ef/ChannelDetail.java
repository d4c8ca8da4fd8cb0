/*
 * Shows one channel's members in a list and every account in a spinner, and adds the chosen
 * account to the channel. onCreate reads the channel id and name from the starting intent, then
 * starts ListMembers for the list and ListUsers for the userIDs and userNames lists behind the
 * spinner. A button click posts the selected account's id, with the stored login, through
 * AddUserToChannel, which reloads the members once the request returns.
 */
package com.ef;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ef.library.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDetail extends ListActivity implements View.OnClickListener {

	private static final String TAG = "ChannelDetail-->";
	/**
	 * The channel id is appended raw to this query string, so ListMembers asks for
	 * channelusers.php?channel=<id>.
	 */
	private static String url_channel_users = "http://www.shoutbox-api.example/c/api/channelusers.php?channel=";
	private static String url_users = "http://www.shoutbox-api.example/c/api/users.php";
	private static String url_add_user = "https://www.shoutbox-api.example/c/api/gcmtest/addusertochannel.php";

	String channelID;
	Spinner spinner;
	/**
	 * Filled together with userNames by ListUsers; onClick reads the entry at the spinner's
	 * selected position, so index i here belongs to the name shown at spinner position i.
	 */
	ArrayList<String> userIDs = new ArrayList<String>();
	ArrayList<String> userNames = new ArrayList<String>();
	/**
	 * Created anew by each AddUserToChannel in onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channeladduser);
		channelID = getIntent().getStringExtra("ChannelID");
		((TextView) findViewById(R.id.Channel_text)).setText(getIntent().getStringExtra("Channelname"));
		spinner = (Spinner) findViewById(R.id.spinner1);
		Button bAddUser = (Button) findViewById(R.id.bAddUser);
		bAddUser.setOnClickListener(this);
		// Both loads run as separate tasks; until ListUsers finishes the spinner has no adapter
		// and nothing selected, so the add button sends nothing.
		new ListMembers().execute();
		new ListUsers().execute();
	}

	@Override
	public void onClick(View v) {
		int pos = spinner.getSelectedItemPosition();
		// getSelectedItemPosition gives -1 when nothing is selected, for example while the spinner
		// is still empty; that case sends no request.
		if (pos >= 0) new AddUserToChannel().execute(userIDs.get(pos));
	}

	// members of the channel
	class ListMembers extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			JSONArray json = jsonParser.getJSONFromUrl(url_channel_users + channelID);
			// A row that lacks "name" throws JSONException and is skipped, so the list can be
			// shorter than the array.
			for (int i = 0; i < json.length(); i++) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", json.getJSONObject(i).getString("name"));
					list.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> list) {
			// Each map's "name" value goes into the R.id.name view of one channeluserlist row.
			setListAdapter(new SimpleAdapter(ChannelDetail.this, list, R.layout.channeluserlist, new String[] { "name" }, new int[] { R.id.name }));
		}
	}

	// every account, for the spinner
	class ListUsers extends AsyncTask<String, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... args) {
			return jsonParser.getJSONFromUrl(url_users);
		}

		@Override
		protected void onPostExecute(JSONArray json) {
			// Parsing runs here on the UI thread, after doInBackground, so the lists that onClick
			// reads change only on that thread.
			for (int i = 0; i < json.length(); i++) {
				try {
					JSONObject c = json.getJSONObject(i);
					userIDs.add(c.getString("userID"));
					userNames.add(c.getString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ChannelDetail.this, android.R.layout.simple_spinner_item, userNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
	}

	class AddUserToChannel extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ChannelDetail.this);
			pDialog.setMessage("Adding user..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChannelDetail.this);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Credentials come from the default preferences that Login saves; if nobody has logged
			// in, both are sent as empty strings.
			params.add(new BasicNameValuePair("name", prefs.getString("username", "")));
			params.add(new BasicNameValuePair("password", prefs.getString("password", "")));
			params.add(new BasicNameValuePair("channelID", channelID));
			params.add(new BasicNameValuePair("userID", args[0]));
			JSONObject json = jsonParser.makeHttpRequest(url_add_user, "POST", params);
			// optInt yields 0 for a missing or non-numeric "success", so such replies count as
			// failures and are only logged.
			if (json.optInt("success") != 1) Log.d(TAG, "--> failed add user: " + json.toString());
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// The member list is reloaded whether or not the add succeeded, so it shows the
			// server's current membership.
			new ListMembers().execute();
		}
	}
}
