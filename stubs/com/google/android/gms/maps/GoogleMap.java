// Stand-in for Google Play services Maps (com.google.android.gms.maps.GoogleMap): draws nothing, keeps the markers,
// the camera and the listeners, and lets a user or a test tap a marker, tap or long-press the map and drag a marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment.
 */
public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final Context context;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private boolean myLocationEnabled;
	private LatLng cameraPosition = new LatLng(0, 0);
	private float cameraZoom = 2;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMarkerDragListener markerDragListener;

	GoogleMap(Context context) {
		this.context = context;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Only sets a flag here, while Play services throws a SecurityException when location
	 * permission is missing and also draws the location dot.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Moves the camera at once to the update's target and zoom.
	 */
	public void animateCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraPosition = update.target;
		}
		cameraZoom = update.zoom;
	}

	/**
	 * Removes every marker.
	 */
	public void clear() {
		markers.clear();
	}

	/**
	 * @return the newest last known location of the device's providers, or null when the
	 *         my-location layer is off or there is no fix
	 */
	public Location getMyLocation() {
		// Reads the providers' last known fixes, whereas Play services returns the my-location
		// layer's own fix.
		if (!myLocationEnabled || context == null) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		if (manager != null) {
			for (String provider : manager.getAllProviders()) {
				try {
					Location loc = manager.getLastKnownLocation(provider);
					if (loc != null && (best == null || loc.getTime() > best.getTime())) {
						best = loc;
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
		return best;
	}

	/** @return the markers now on the map, in the order they were added */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public LatLng getCameraPosition() {
		return cameraPosition;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	/**
	 * A tap on the marker: its listener first, then (when not consumed) the camera centres on it.
	 */
	public void clickMarker(Marker marker) {
		// On a tap that is not consumed, Play services also opens the marker's info window, but
		// this stub only centres the camera.
		boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
		if (!consumed) {
			cameraPosition = marker.getPosition();
		}
	}

	/** A tap on the map at the point. */
	public void clickMap(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** A long press on the map at the point. */
	public void longClickMap(LatLng point) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(point);
		}
	}

	/** Drags a draggable marker to the point: start, drag and end events. */
	public void dragMarker(Marker marker, LatLng point) {
		if (!marker.isDraggable()) {
			return;
		}
		if (markerDragListener != null) {
			markerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(point);
		if (markerDragListener != null) {
			// Play services calls onMarkerDrag many times as the finger moves, but here it fires
			// once.
			markerDragListener.onMarkerDrag(marker);
			markerDragListener.onMarkerDragEnd(marker);
		}
	}
}
