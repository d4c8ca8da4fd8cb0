/*
 * Lists the user's channels and creates or deletes a channel named in a text field. If a network
 * is up, onCreate starts ListChannels; it fetches a JSON array, fills the jsonlist field off the
 * UI thread, then binds it to a SimpleAdapter whose row taps store the channel id in preferences
 * and open ChannelDetail. The create and delete buttons each start a task that posts the stored
 * username, the password and the field's text. A successful create opens the new channel and
 * closes this screen; a successful delete restarts this screen so the list is fetched again. Both
 * posting tasks share the pDialog field.
 */
package com.ef;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ef.library.JSONParser;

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

public class ChannelCreate extends ListActivity implements View.OnClickListener {

	// shoutbox -sh
	private static final String TAG_NAME = "sh_ch_name";
	/**
	 * These keys name fields in the channel JSON and also serve as the map keys SimpleAdapter
	 * reads for each row.
	 */
	private static final String TAG_CREATOR_ID = "sh_ch_creatorID";
	private static final String TAG_DESCRIPTION = "sh_ch_description";
	private static final String TAG_ID = "sh_ch_ID";
	/**
	 * Key in the create response that carries the server-assigned id of the new channel.
	 */
	private static final String TAG_NEW_CHANNELID = "newchannelid";
	private static final String TAG_LAST_MESSAGE = "message";
	private static final String TAG_SUCCESS = "success";

	EditText channelID;
	ListView lv;
	EditText inputCreateChannel;

	/**
	 * Shared by CreateNewChannel and DeleteChannel: each onPreExecute assigns a new dialog here,
	 * and each onPostExecute dismisses whichever dialog the field holds at that moment.
	 */
	private ProgressDialog pDialog; // Progress Dialog

	private static final String TAG = "CreateChannels-->";

	/**
	 * Ends in "num=", so the line-count preference is appended directly and the user parameter
	 * follows it.
	 */
	private String url = "http://www.shoutbox-site.example/c/api/channels.php?num=";
	private static String url_create_channel = "https://www.shoutbox-site.example/c/api/gcmtest/createchannel.php";
	private static String url_delete_channel = "https://www.shoutbox-site.example/c/api/gcmtest/deletechannel.php";

	/**
	 * Used by the create and delete tasks; ListChannels builds its own parser.
	 */
	JSONParser jsonParser = new JSONParser();

	/**
	 * Filled by ListChannels.doInBackground and handed to the SimpleAdapter in its onPostExecute,
	 * which runs after the background work ends.
	 */
	ArrayList<HashMap<String, String>> jsonlist = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createchannels);
		// Keeps the soft keyboard closed when the screen opens, even though it has a text field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Setup + Set the UserName
		TextView NickName = (TextView) findViewById(R.id.NickName);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String nickname = prefs.getString("nickname", "");
		NickName.setText("User: " + nickname);

		// check the internet connection
		if (isNetworkAvailable()) {
			// The activity is passed in so the task can build its progress dialog on this screen's
			// context.
			new ListChannels(this).execute();
		} else {
			Toast toast = Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 70);
			toast.show();
			Log.d(TAG, "--> no internet connection");
		}
		// check if username and password are filled out
		if (!CheckEmptyUserPassword()) {
			// Missing credentials only raise a warning; loading the list and the buttons still go
			// ahead.
			Toast toast = Toast.makeText(this, "No user name or password entered in settings", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 70);
			toast.show();
			Log.d(TAG, "--> user or password not set");
		}

		Button bCreatechannel = (Button) findViewById(R.id.bCreateChannel);
		bCreatechannel.setOnClickListener(this);
		findViewById(R.id.bDeleteChannel).setOnClickListener(this);
		inputCreateChannel = (EditText) findViewById(R.id.createchannel);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bCreateChannel:
			Log.d(TAG, "--> open CreateChannel");

			if (isNetworkAvailable()) {
				// Creating needs the channel name typed into the text field; the task reads it
				// when it runs.
				new CreateNewChannel().execute();
				Log.d(TAG, "--> add Channel");
			} else {
				Log.d(TAG, "--> No internet connection available");
				Toast toast = Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 70);
				toast.show();
			}
			break;
		case R.id.bDeleteChannel:
			if (isNetworkAvailable()) {
				// Delete sends the same text field value as the name of the channel to remove.
				new DeleteChannel().execute();
			} else {
				Toast toast = Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 70);
				toast.show();
			}

		default:
			break;
		}
	}

	/**
	 * Returns false both when there is no active network (null info) and when one exists but is
	 * not connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null otherwise check
		// if we are connected
		return networkInfo != null && networkInfo.isConnected();
	}

	private boolean CheckEmptyUserPassword() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChannelCreate.this);
		String userName = prefs.getString("username", "");
		String userPassword = prefs.getString("password", "");

		// Returns true only when both a username and a password are stored and non-empty, so the
		// caller negates the result to detect missing credentials.
		if (userName != null && !userName.isEmpty() && userPassword != null && !userPassword.isEmpty()) {
			return true;
		}
		return false;
	}

	class CreateNewChannel extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ChannelCreate.this);
			pDialog.setMessage("Creating channel..");
			pDialog.setIndeterminate(false);
			// A cancelable dialog can be dismissed with Back, but that does not stop the
			// background request.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Creating channel
		 * */
		@Override
		protected String doInBackground(String... args) {
			// SettingsOptions vSharedPreferences get Name und Password
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChannelCreate.this);
			String name = prefs.getString("username", "");
			String password = prefs.getString("password", "");

			// The field's current text becomes the channelname parameter; an empty field is sent
			// as an empty name.
			String description = inputCreateChannel.getText().toString();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("channelname", description));
			Log.d(TAG, "--> name=" + name + ", channelname=" + description);
			// getting JSON Object
			JSONObject json = jsonParser.makeHttpRequest(url_create_channel, "POST", params);

			// check log cat fro response
			Log.d("Create Shout", "-->" + json.toString());

			// check for success tag
			try {
				// If the response has no success field, getInt throws JSONException; it is caught
				// and logged, and the screen stays as it is.
				int success = json.getInt(TAG_SUCCESS);

				// Only the value 1 counts as success; any other value is just logged.
				if (success == 1) {
					// channel created
					String newchannelid = json.getString(TAG_NEW_CHANNELID);

					Intent i = new Intent(getApplicationContext(), ChannelDetail.class);
					// sending channel id and name to next activity
					i.putExtra("ChannelID", newchannelid);
					// These are the same extra keys the list's row tap passes, so ChannelDetail
					// receives a new channel and a chosen one the same way.
					i.putExtra("Channelname", description);
					// starting new activity
					startActivity(i);
					// Finishing removes this screen from the back stack, so Back from the new
					// channel skips the create screen.
					finish();

				} else {
					// failed to create channel
					Log.d("failed Shout", "-->" + json.toString());

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
		}
	}

	class DeleteChannel extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ChannelCreate.this);
			// Delete reuses the shared pDialog field, so it replaces any dialog a create task put
			// there.
			pDialog.setMessage("Post Message..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Deleting channel
		 * */
		@Override
		protected String doInBackground(String... args) {
			// SettingsOptions vSharedPreferences get Name und Password
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChannelCreate.this);
			String name = prefs.getString("username", "");
			String password = prefs.getString("password", "");

			String description = inputCreateChannel.getText().toString();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("channelname", description));
			Log.d(TAG, "--> name=" + name + ", channelname=" + description);
			// getting JSON Object
			JSONObject json = jsonParser.makeHttpRequest(url_delete_channel, "POST", params);

			// check log cat fro response
			Log.d("Create Shout", "-->" + json.toString());

			// check for success tag
			try {
				int success = json.getInt(TAG_SUCCESS);

				// On success a fresh ChannelCreate is started and this one finished; the new
				// instance starts with an empty jsonlist and fetches the list again.
				if (success == 1) {
					// channel deleted, reload the list
					Intent i = new Intent(getApplicationContext(), ChannelCreate.class);
					startActivity(i);
					finish();

				} else {
					// failed to delete channel
					Log.d("failed Shout", "-->" + json.toString());

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
		}
	}

	private class ListChannels extends AsyncTask<String, Void, Boolean> {

		private Context context;
		private ListActivity activity;
		private ProgressDialog dialog;

		public ListChannels(ListActivity activity) {
			this.activity = activity;
			context = activity;
			// The dialog is built in the constructor from the activity's context so onPreExecute
			// can show it straight away.
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Retrieving messages..");
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The from and to arrays are parallel: the id, name and description keys fill the
			// channelid, name and description views; the creator id stays in the map but is not
			// displayed.
			ListAdapter adapter = new SimpleAdapter(context, jsonlist, R.layout.createchannelslist, new String[] { TAG_ID, TAG_NAME, TAG_DESCRIPTION }, new int[] { R.id.channelid, R.id.name, R.id.description });

			// updating listview
			setListAdapter(adapter);

			// selecting single ListView item
			lv = getListView();

			// listening to single list item on click
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// getting values from selected ListItem
					String channelID = ((TextView) v.findViewById(R.id.channelid)).getText().toString();
					String Channelname = ((TextView) v.findViewById(R.id.name)).getText().toString();

					// Open Preferences and save data Channel list
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ChannelCreate.this);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					// The chosen channel id is stored under "channellist" so other screens can
					// read the last channel opened.
					editor.putString("channellist", channelID);
					// commit writes synchronously, so the value is saved before ChannelDetail
					// starts.
					editor.commit();

					// Starting single Channel Detail
					// Intent, and sending values to ChannelDetail Activity
					Intent intent = new Intent(ChannelCreate.this, ChannelDetail.class);

					// sending channelid to next activity next activity
					intent.putExtra("ChannelID", channelID);
					intent.putExtra("Channelname", Channelname);
					startActivity(intent);

				}
			});
		}

		// Retrieving Data
		protected Boolean doInBackground(final String... args) {
			JSONParser jParser = new JSONParser();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChannelCreate.this);
			// An unset preference leaves "num=" empty in the request.
			String sb_totallines = prefs.getString("sb_totallines", "");

			// SettingsOptions vSharedPreferences get Name und Password
			
			String name = prefs.getString("username", "");

			//encode username
			try {
				// The username is URL-encoded before being appended to the query, so "my user"
				// becomes "my+user"; UTF-8 is always supported, so the catch is not reached in
				// practice.
				name  = URLEncoder.encode(name, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			Log.d(TAG, "--> api: " + url + sb_totallines + "&user=" + name);

			// number of lines and user are passed as parameters in the url
			JSONArray json = jParser.getJSONFromUrl(url + sb_totallines + "&user=" + name);

			Log.d(TAG, "--> Parsing");

			// Each object is parsed inside its own try, so one with a missing field is skipped and
			// the rest are still added.
			for (int i = 0; i < json.length(); i++) {
				try {
					JSONObject c = json.getJSONObject(i);
					// define new channels
					String vcreator = c.getString(TAG_CREATOR_ID);
					String vname = c.getString(TAG_NAME);
					String vdescription = c.getString(TAG_DESCRIPTION);
					String vID = c.getString(TAG_ID);

					// HashMap for ListView
					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child node to HashMap key => value
					map.put(TAG_ID, vID);
					map.put(TAG_CREATOR_ID, vcreator);

					map.put(TAG_NAME, vname);
					map.put(TAG_DESCRIPTION, vdescription);

					// adding HashList to ArrayList
					jsonlist.add(map);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Returns null; onPostExecute receives it but does not read it.
			return null;
		}
	}
}
