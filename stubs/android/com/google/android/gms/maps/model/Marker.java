// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (not served by any registry): a marker
// that GoogleMap.addMarker made, with its position and title.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;

	public Marker(LatLng position, String title) {
		this.position = position;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
