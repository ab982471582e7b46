// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker): a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

/**
 * A marker on the map; compared by identity like the real one.
 */
public final class Marker {

	private LatLng position;
	/**
	 * Fixed at creation here; the real Marker also offers setDraggable.
	 */
	private final boolean draggable;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.draggable = options.isDraggable();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
