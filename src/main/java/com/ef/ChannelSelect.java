/*
 * Shows the channels the user belongs to as a list loaded from a web API, opens a channel's chat
 * screen on tap, and offers to leave a channel on long press. onResume empties jsonlist and starts
 * ListChannels. ListChannels fills the list on a background thread, then binds LazyAdapter and
 * attaches the click handlers on the UI thread. A long press stores the row's channel id in
 * lpChannelID, which DeleteUserFromChannel later posts along with the stored credentials. On
 * success it starts a new copy of this screen and finishes the current one.
 */
package com.ef;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import com.ef.library.JSONParser;

public class ChannelSelect extends ListActivity implements View.OnClickListener {
	
	private static final String TAG = "Channels Select -->";
	/**
	 * The query ends in "num=", so the line-count preference and then "&user=" are appended; with
	 * sb_totallines "20" and username "a b" the request ends "num=20&user=a+b".
	 */
	private String url = "http://www.shoutbox-api.example/c/api/channelselect.php?num=";
	private static final String TAG_SUCCESS = "success";
	/**
	 * Package-visible and also used as a map key for each row, so the value reaches the row views
	 * and then ShoutBox as the "DirectPrivate" extra.
	 */
	static final String TAG_DIRECTPRIVATE = "directPrivate";
	private static final String TAG_CREATOR_ID ="sh_ch_creatorID";
	private static final String TAG_LAST_MESSAGE ="message";
	private static final String TAG_NICKNAME = "name";
	private static String url_remove_myself_from_channel = "https://www.shoutbox-api.example/c/api/gcmtest/removemyselffromchannel.php";
	static final String TAG_ID = "sh_ch_ID";
	static final String TAG_NAME = "sh_ch_name";
	static final String TAG_DESCRIPTION = "sh_ch_description";
	static final String TAG_THUMB_IMAGE = "thumbURL";
	private ProgressDialog pDialog;

	JSONParser jsonParser = new JSONParser();
	/**
	 * Replaced on every resume and filled by the background task before the adapter is built from
	 * it.
	 */
	ArrayList<HashMap<String, String>> jsonlist= new ArrayList<HashMap<String, String>>();
	TextView CreateChannel;
	EditText channelID;
	LazyAdapter adapter;
	ListView lv;
	/**
	 * Holds the channel id of the last long-pressed row, because the confirm dialog's callback and
	 * the delete task run after the long-press handler has returned.
	 */
	String lpChannelID=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channelselect);
		
		TextView NickName = (TextView) findViewById(R.id.NickName);
		String nickname;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the label uses the "nickname" preference; both network requests read "username"
		// instead.
		nickname = pref.getString("nickname", "");
		
		NickName.setText("User: " + nickname);
		
		// The warning only informs the user; the screen still loads channels with whatever
		// credentials are stored.
		if(Utils.CheckEmptyUserPassword(this)==false){
			Toast toast = Toast.makeText(this, "No user name or password entered in settings", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 70);
			toast.show();
			Log.d(TAG, "--> user or password not set");
		}
		CreateChannel = (TextView) findViewById(R.id.CreateChannel);
		CreateChannel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.CreateChannel:
        	Intent i = new Intent(this, ChannelCreate.class);
	        startActivity(i);
            break;
      }
 }

	@Override
	public void onResume() { // After a pause OR at startup
	    super.onResume();
	    	// A fresh list on each resume stops rows from being added twice when the user returns
	    	// from ShoutBox or ChannelCreate.
	    	jsonlist = new ArrayList<HashMap<String, String>>();
			
			if (Utils.isNetworkAvailable(this)==true)
			{
				// Starting the load here rather than in onCreate refreshes the list at startup and
				// after every return to this screen; without a network the list already on screen
				// stays as it is.
				new ListChannels(this).execute(); 
			}
			else 
			{
				Toast toast = Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 70);
				toast.show();
				Log.d(TAG, "--> no internet connection");
			}
	}
	
	
	
	
	///listview onitemclick to open shoutbox and long press to delete ourself
	//from channel
	
	
	
	private class ListChannels extends AsyncTask<String, Void, Boolean> {
		private ListActivity activity;
		private ProgressDialog dialog;
		private Context context;

		public ListChannels(ListActivity activity) {
			this.activity = activity;
			context = activity;
			// The dialog is built in the constructor, which runs on the UI thread where execute is
			// called.
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Retrieving Channels..");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			
			
			JSONParser jParser = new JSONParser();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ChannelSelect.this);
			String sb_totallines;
			String nickname;
			// With no stored line count the request carries an empty "num=" value.
			sb_totallines = pref.getString("sb_totallines","");
			nickname = pref.getString("username", "");
			//url encode the user name
			try {
				// Encoding keeps spaces and symbols in the name valid in the query; if encoding
				// fails, the raw name is sent.
				nickname = URLEncoder.encode(nickname, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String jsonString = url + sb_totallines+"&user="+nickname;
			JSONArray json = jParser.getJSONFromUrl(jsonString);
			

			// Each entry is parsed on its own, so a JSONException drops only that row and the rest
			// still load.
			for (int i = 0; i < json.length(); i++) {
				 
				try {
					JSONObject c = json.getJSONObject(i);

			    // Storing each json item in variable
			    String vname = c.getString(TAG_NAME);
			    String vdescription = "";
			    // For ispicture 1 and name "Ann" the text is "Ann: uploaded a picture."; for any
			    // other value with message "hi" it is "Ann: hi".
			    int ispic = c.getInt("ispicture");
			    if (ispic==1) vdescription = c.getString(TAG_NICKNAME)+": uploaded a picture.";
			    else vdescription = c.getString(TAG_NICKNAME)+": "+c.getString(TAG_LAST_MESSAGE);
			    String vID = c.getString(TAG_ID);
			    String vthumburl = c.getString(TAG_THUMB_IMAGE);
			    // creating new HashMap
			    HashMap<String, String> map = new HashMap<String, String>();

			    // adding each child node to HashMap key => value
			    map.put(TAG_ID, vID);
			    map.put(TAG_NAME, vname);
			    map.put(TAG_DESCRIPTION, vdescription);
			    map.put(TAG_THUMB_IMAGE, vthumburl);
			    // optString gives "" when the key is absent, so a row without it is kept instead
			    // of being dropped the way getString would drop it.
			    map.put(TAG_DIRECTPRIVATE, c.optString(TAG_DIRECTPRIVATE));
			    // adding HashList to ArrayList
			    jsonlist.add(map);
				
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			// The result is not used; onPostExecute ignores its argument.
			return null;
		}


		@Override
		protected void onPostExecute(final Boolean success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The adapter is rebuilt from the completed list on the UI thread, replacing whatever
			// the screen showed before.
			adapter = new LazyAdapter(ChannelSelect.this, jsonlist);
			setListAdapter(adapter);
			
			lv = getListView();
	         
		        // listening to single list item on click
		        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, 
		                    int position, long id) {
						// Values are read back from the tapped row's TextViews, so the row layout
						// must hold views with these ids, filled with that row's data.
						String channelID = ((TextView) view.findViewById(R.id.channelid))
			            	  .getText().toString();
						String channelname = ((TextView) view.findViewById(R.id.name))
				            	  .getText().toString();
						String directprivate = ((TextView) view.findViewById(R.id.directprivate))
				            	  .getText().toString();
						String thumbURL = ((TextView) view.findViewById(R.id.list_image_url))
				            	  .getText().toString();
												
						
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ChannelSelect.this);
						  SharedPreferences.Editor editor = pref.edit();
						  // commit writes synchronously, so the chosen channel is stored before
						  // ShoutBox starts.
						  editor.putString("channellist", channelID);
						  editor.putString("channelname", channelname);
						  editor.commit();

						Intent i = new Intent(ChannelSelect.this, ShoutBox.class);
						// The same extra keys are used by the push notification intent, so
						// ShoutBox receives a channel the same way from either path.
						i.putExtra("ChannelID", channelID);
						i.putExtra("ChannelName", channelname);
						i.putExtra("DirectPrivate", directprivate);
						i.putExtra("thumbURL", thumbURL);
						startActivity(i);
				
					}
				});
		        
		        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			        public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {  
			         return onLongListItemClick(v,pos,id);  
			        }
			        protected boolean onLongListItemClick(View v, int pos, long id) {  
			        	String str = lv.getItemAtPosition(pos).toString();  
			        	Log.i("ListView", "onLongListItemClick stirng="+str);

						// Returning true below consumes the long press, so the tap listener does
						// not also open the channel.
						lpChannelID =  ((TextView) v.findViewById(R.id.channelid))
			            	  .getText().toString();
			        	AlertDialog.Builder builder = new AlertDialog.Builder(ChannelSelect.this);
						builder.setMessage("Remove yourself from this channel?")
						       .setCancelable(false)
						       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   // A new task is created for each confirmation because an
						        	   // AsyncTask instance can execute only once.
						        	   new DeleteUserFromChannel().execute();
						           }
						       })
						       .setNegativeButton("No", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   dialog.cancel();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
			        	return true;
			        }
		        });
		}
		
	}
	
	////remove user from channel
	class DeleteUserFromChannel extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is an activity field so onPostExecute can dismiss the same dialog.
            pDialog = new ProgressDialog(ChannelSelect.this);
            pDialog.setMessage("Deleting User..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
 
        /**
         * Removing the user from the channel
         * */
        protected String doInBackground(String... args) {
        	
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChannelSelect.this);

    		String name = prefs.getString("username", "");
    		String password = prefs.getString("password", "");
    		// Building Parameters
    		List<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair("name", name));
    		params.add(new BasicNameValuePair("password", password));
    		// The server is given the stored username, password and the channel id captured at
    		// long press.
    		params.add(new BasicNameValuePair("channelID", lpChannelID));
    		
    		// sending data through http request
    		JSONObject json = jsonParser.makeHttpRequest(
    				url_remove_myself_from_channel, "POST", params);

    		// check json success tag
    		try {
    			int success = json.getInt(TAG_SUCCESS);
    			// On success a new copy of this screen is started and this one finishes, so the
    			// list is loaded again without the channel; returning null suppresses the toast.
    			if (success == 1) { 
    		           Intent i = new Intent(getApplicationContext(), ChannelSelect.class);    
    		            startActivity(i);    
    		            finish();   
    		            return null;
    			} else {
     				Log.d("failed remove user", "-->" + json.toString());
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		// Any other server answer, or a response without a readable success value, ends here,
    		// and this text is shown as a toast.
    		return "Could not remove you from this channel";
    		}
    	 
            

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once the user is removed
            pDialog.dismiss();
            // A non-null result is always the failure message from doInBackground.
            if (file_url != null) {
            	Toast toast = Toast.makeText(ChannelSelect.this, file_url, Toast.LENGTH_SHORT);
            	toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 70);
            	toast.show();
            }
        }
 
    }
}
