/*
 * Static helpers for the stored login, connectivity and a high-score download; gethighscores
 * formats each score entry as a "name: slotDollars" line and stores the text in
 * SlotGame.highscores.
 */
package com.ef;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ef.library.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	private static String url_highscores = "https://www.slots-server.example/c/api/gcmtest/slothighscores.php";

	static boolean CheckEmptyUserPassword(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String userName = prefs.getString("username", "");
		String userPassword = prefs.getString("password", "");
		// Returns true only when both a stored username and password are non-empty; the ""
		// defaults make a missing key count as empty.
		return userName != null && !userName.isEmpty() && userPassword != null && !userPassword.isEmpty();
	}

	static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, which counts as
		// offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	// Sets SlotGame.highscores in doInBackground: SlotGame reads it right after execute().get().
	public static class gethighscores extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			JSONArray json = new JSONParser().getJSONFromUrl(url_highscores);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < json.length(); i++) {
				try {
					JSONObject c = json.getJSONObject(i);
					// Example: {"name":"A","slotDollars":"120"} adds "A: 120\n"; an entry missing
					// either key is skipped.
					sb.append(c.getString("name")).append(": ").append(c.getString("slotDollars")).append("\n");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SlotGame.highscores = sb.toString();
			return null;
		}
	}
}
