// Stand-in for Google Play services Maps (com.google.android.gms.maps.SupportMapFragment): a fragment whose view is a
// plain empty FrameLayout and whose GoogleMap stand-in keeps markers, camera and listeners.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Fragment holding a map.
 */
public class SupportMapFragment extends Fragment {

	/** The map, made with the fragment's view */
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the real fragment, whose view holds the drawn map, this stub returns an empty
		// FrameLayout.
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setContentDescription("map");
		// A plain opaque area where the real map would be drawn
		view.setBackgroundColor(0xFFD8E8C8);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (map == null) {
			map = new GoogleMap(getActivity() != null ? getActivity() : inflater.getContext());
		}
		return view;
	}

	/**
	 * @return the map, or null before the fragment's view is made
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
