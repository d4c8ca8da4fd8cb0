/*
 * Shows the device on a map. onCreate places the map at the last known GPS or, failing that,
 * network location; while resumed the activity receives fixes from each provider the device has,
 * and every fix adds a "You are here" marker, centres the camera at zoom 15 and writes latitude,
 * longitude into tv_location. Updates stop in onPause.
 */
package com.ef;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ShoutGoogleMap extends Activity implements LocationListener {

	private static final String TAG = "ShoutGoogleMap -->";
	private GoogleMap map;
	private LocationManager locationManager;
	private TextView tvLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapslayout);

		tvLocation = (TextView) findViewById(R.id.tv_location);
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// last known location: GPS, else network
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// With no last known position from either provider, the map stays at its default view
		// until the first fix.
		if (location != null) {
			onLocationChanged(location);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// requestLocationUpdates throws IllegalArgumentException for a provider the device lacks,
		// so each is checked first.
		if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so no fixes arrive while the activity is hidden.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "location " + location);
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		// Markers are added, not moved, so each fix leaves another marker on the map.
		map.addMarker(new MarkerOptions().position(latLng).title("You are here"));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		tvLocation.setText(location.getLatitude() + ", " + location.getLongitude());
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
}
