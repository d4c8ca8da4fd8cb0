// Stand-in for Google Play services' com.google.android.gms.maps.MapFragment (not served by any registry): only
// what com.ef.ShoutGoogleMap uses. Its view is a plain coloured background; getMap() returns its one GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(Color.rgb(170, 211, 223));
		return view;
	}

	public final GoogleMap getMap() {
		return map;
	}
}
