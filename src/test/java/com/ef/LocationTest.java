package com.ef;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

/** Menu's View Location: the map of my location, and the location test screen for MapTester. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.Geo.class)
public class LocationTest {
	/** Robolectric's ShadowGeocoder keeps its addresses per Geocoder; the app makes its own in a task, so all get these. */
	@Implements(Geocoder.class)
	public static class Geo {
		static List<Address> found = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return found;
		}
	}

	private ShadowLocationManager lm;

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
		lm = shadowOf((LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE));
	}

	private <T extends Activity> ActivityController<T> open(String nick, Class<T> c) throws Exception {
		TestSupport.login(TestSupport.account(nick), "secret", nick);
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		menu.findViewById(R.id.bViewLocation).performClick();
		Intent i = shadowOf(menu).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup();
	}

	private static Location at(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mapMarksLastKnownGpsLocationAndFollowsUpdates() throws Exception {
		ShoutGoogleMap none = open("walker", ShoutGoogleMap.class).get();
		assertEquals(none.getString(R.string.unknown), text(none, R.id.tv_location));
		lm.setLastKnownLocation(NETWORK_PROVIDER, at(NETWORK_PROVIDER, 1, 2));
		lm.setLastKnownLocation(GPS_PROVIDER, at(GPS_PROVIDER, 52.5, 4.25));
		ShoutGoogleMap a = open("walker", ShoutGoogleMap.class).get();
		GoogleMap map = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMarkers().size());
		assertEquals(52.5, map.getMarkers().get(0).getPosition().latitude, 0);
		assertEquals(4.25, map.getCameraPosition().target.longitude, 0);
		assertEquals("52.5, 4.25", text(a, R.id.tv_location));
		lm.simulateLocation(at(GPS_PROVIDER, 48.75, 2.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(48.75, map.getMarkers().get(1).getPosition().latitude, 0);
		assertEquals(2.5, map.getCameraPosition().target.longitude, 0);
		assertEquals("48.75, 2.5", text(a, R.id.tv_location));
	}

	@Test
	public void fineTakesGpsBothAlsoNetworkAndPauseStops() throws Exception {
		ActivityController<LocationActivity> c = open("MapTester", LocationActivity.class);
		LocationActivity a = c.get();
		Address dam = new Address(Locale.getDefault());
		dam.setAddressLine(0, "Dam 1");
		dam.setAddressLine(1, "Amsterdam");
		Geo.found = List.of(dam);
		a.findViewById(R.id.provider_fine).performClick();
		lm.simulateLocation(at(GPS_PROVIDER, 52.25, 4.5));
		TestSupport.waitFor(() -> text(a, R.id.address).equals("Dam 1, Amsterdam"));
		assertEquals("52.25, 4.5", text(a, R.id.latlng));
		lm.simulateLocation(at(NETWORK_PROVIDER, 1.5, 2.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("52.25, 4.5", text(a, R.id.latlng));
		// Both: a network location with no address
		Geo.found = List.of();
		a.findViewById(R.id.provider_both).performClick();
		lm.simulateLocation(at(NETWORK_PROVIDER, 10.5, 20.25));
		TestSupport.waitFor(() -> text(a, R.id.address).equals(a.getString(R.string.unknown)));
		assertEquals("10.5, 20.25", text(a, R.id.latlng));
		c.pause();
		lm.simulateLocation(at(GPS_PROVIDER, 3.5, 4.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10.5, 20.25", text(a, R.id.latlng));
	}
}
