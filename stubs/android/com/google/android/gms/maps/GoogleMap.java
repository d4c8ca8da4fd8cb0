// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (not served by any registry): only what
// com.ef.ShoutGoogleMap calls, plus getMarkers() and getCameraPosition() so tests can read what the app did.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;

	GoogleMap() {
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		markers.add(marker);
		return marker;
	}

	public final void moveCamera(CameraUpdate update) {
		camera = update;
	}

	/** Markers added so far, oldest first (for tests). */
	public final List<Marker> getMarkers() {
		return markers;
	}

	/** The last camera move (target and zoom), or null before any (for tests). */
	public final CameraUpdate getCameraPosition() {
		return camera;
	}
}
