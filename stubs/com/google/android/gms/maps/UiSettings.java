// Stand-in for Google Play services Maps (com.google.android.gms.maps.UiSettings): the map's controls.
package com.google.android.gms.maps;

/**
 * Which built-in controls the map shows; the stand-in draws no controls, so the settings change nothing.
 */
public final class UiSettings {

	/**
	 * Value dropped; the real class keeps it.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
