// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.MarkerOptions): what a new marker is made from.
package com.google.android.gms.maps.model;

/**
 * Builder of the options of a marker given to GoogleMap.addMarker.
 */
public final class MarkerOptions {

	private LatLng position;
	private boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
