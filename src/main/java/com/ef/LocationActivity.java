/*
 * Shows the device position and its street address on demand. Each button click restarts location
 * updates, from GPS alone or from GPS and network; each fix is written as latitude, longitude and
 * handed to ReverseGeocodingTask, which asks the Geocoder for one address off the UI thread and
 * shows it or the unknown string. Updates stop in onPause and start again only on the next click.
 */
package com.ef;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationActivity extends Activity implements View.OnClickListener, LocationListener {

	private static final String TAG = "LocationActivity -->";
	private LocationManager locationManager;
	private TextView mLatLng;
	private TextView mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewlocation);

		mLatLng = (TextView) findViewById(R.id.latlng);
		mAddress = (TextView) findViewById(R.id.address);
		Button fine = (Button) findViewById(R.id.provider_fine);
		Button both = (Button) findViewById(R.id.provider_both);
		fine.setOnClickListener(this);
		both.setOnClickListener(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onClick(View v) {
		// Dropping the earlier requests first means choosing the GPS-only button after the both
		// button really stops network fixes.
		locationManager.removeUpdates(this);
		// Zero minimum time and distance ask for every fix the provider produces.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		if (v.getId() == R.id.provider_both) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mLatLng.setText(location.getLatitude() + ", " + location.getLongitude());
		// Each fix starts its own geocode task, so rapid fixes start several lookups.
		new ReverseGeocodingTask().execute(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	// looks the address up off the UI thread
	private class ReverseGeocodingTask extends AsyncTask<Location, Void, String> {

		@Override
		protected String doInBackground(Location... params) {
			Geocoder geocoder = new Geocoder(LocationActivity.this, Locale.getDefault());
			try {
				List<Address> addresses = geocoder.getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 1);
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					StringBuilder text = new StringBuilder();
					// Address lines are joined with ", ": lines "1 Main St" and "Springfield" give
					// "1 Main St, Springfield". When getMaxAddressLineIndex is -1 the loop never
					// runs and an empty string, not null, is shown.
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						if (i > 0) {
							text.append(", ");
						}
						text.append(address.getAddressLine(i));
					}
					return text.toString();
				}
			} catch (IOException e) {
				Log.e(TAG, "Geocoder failed", e);
			}
			// Reached on IOException or an empty result; onPostExecute then shows
			// R.string.unknown.
			return null;
		}

		@Override
		protected void onPostExecute(String address) {
			if (address == null) {
				mAddress.setText(R.string.unknown);
			} else {
				mAddress.setText(address);
			}
		}
	}
}
