/*
 * Signs a user in: onClick checks that both fields are filled and a network is up, then LoginUser
 * posts name and password to the login endpoint in the background. On a reply with success 1 it
 * saves username, password and the returned nickname in the default preferences, where
 * ChannelDetail, ShoutBox and Utils read them, and closes the screen; otherwise it toasts the
 * server's message.
 */
package com.ef;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ef.library.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener {

	private static final String TAG = "Login-->";
	private static String url_login = "https://www.shoutbox-api.example/c/api/gcmtest/login.php";

	EditText inputName;
	EditText inputPassword;
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		inputName = (EditText) findViewById(R.id.loginname_input);
		inputPassword = (EditText) findViewById(R.id.password_input);
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = inputName.getText().toString();
		String password = inputPassword.getText().toString();
		// Empty fields are rejected before any network check or request.
		if (name.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "Enter user name and password", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
		} else {
			new LoginUser().execute(name, password);
		}
	}

	class LoginUser extends AsyncTask<String, String, JSONObject> {
		/**
		 * Copied from the arguments in doInBackground so onPostExecute can save exactly what was
		 * sent.
		 */
		String name, password;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("Logging in..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			name = args[0];
			password = args[1];
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("password", password));
			return jsonParser.makeHttpRequest(url_login, "POST", params);
		}

		protected void onPostExecute(JSONObject json) {
			pDialog.dismiss();
			Log.d(TAG, "--> " + json.toString());
			// A missing or non-numeric "success" reads as 0 and is treated as failure.
			if (json.optInt("success") == 1) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Login.this).edit();
				editor.putString("username", name);
				editor.putString("password", password);
				editor.putString("nickname", json.optString("nickname"));
				// commit writes synchronously, so the saved login is stored before the activity
				// closes.
				editor.commit();
				finish();
			} else {
				// Falls back to "Login failed" when the reply has no "message".
				Toast.makeText(Login.this, json.optString("message", "Login failed"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
