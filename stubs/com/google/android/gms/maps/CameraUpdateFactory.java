// Stand-in for Google Play services Maps (com.google.android.gms.maps.CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes camera updates.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * @return a move centring the camera on the point at the zoom level
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		// Needs no map to be ready first, unlike Play services, where an uninitialized factory
		// throws.
		return new CameraUpdate(latLng, zoom);
	}
}
