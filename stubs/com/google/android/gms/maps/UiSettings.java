// Stand-in for Google Play services Maps (com.google.android.gms.maps.UiSettings): the map's controls, kept as flags.
package com.google.android.gms.maps;

/**
 * Which built-in controls the map shows.
 */
public final class UiSettings {

	private boolean myLocationButtonEnabled = true;
	private boolean zoomControlsEnabled = true;
	private boolean compassEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}
}
