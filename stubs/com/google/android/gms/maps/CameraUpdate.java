// Stand-in for Google Play services Maps (com.google.android.gms.maps.CameraUpdate): a camera target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move, applied by GoogleMap.animateCamera.
 */
public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
