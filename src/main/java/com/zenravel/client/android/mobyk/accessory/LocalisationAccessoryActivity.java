/*
 * Full-screen accessory screen where the user picks one address on a map. onCreate starts location
 * tracking and adds a map fragment. When the fragment's activity is created, the map is set up,
 * the overlay controls are added, and a first address is taken from the "referentiel_values"
 * intent extra or else from the current location. A text search, the location button and marker
 * drags each replace actualPoint through the geocoder, and getResults hands that one address back.
 * The location manager runs from onCreate to onDestroy.
 */
package com.zenravel.client.android.mobyk.accessory;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalisationAccessoryActivity extends AccessoryActivity {

	/**
	 * Location source read by searchNearMe; it is started in onCreate and stopped in onDestroy.
	 */
	GeoPositionManager geoPosition;

	private SupportMapFragment mMapFragment;
	private Geocoder myGeocoder;
	/**
	 * The single chosen address; it stays null until a search, a drag or an intent value yields a
	 * match.
	 */
	private Address actualPoint;
	private EditText searchBar;
	private Button myLocationButton;
	private Button submitButton;

	@Override
	protected int getWidthLayout() {
		// Both dimensions use FILL_PARENT, so the accessory layout spans its whole parent.
		return RelativeLayout.LayoutParams.FILL_PARENT;
	}

	@Override
	protected int getHeightLayout() {
		return RelativeLayout.LayoutParams.FILL_PARENT;
	}

	@Override
	public void onCreate(Bundle icicle) {
		// The map fragment below is an anonymous class, which can't be made again from a saved
		// state, and a new one is added each time: no saved fragment is restored
		super.onCreate(null);
		
		geoPosition = new GeoPositionManager(this);
		geoPosition.start();

		myGeocoder = new Geocoder(this);
		// The layout serves as the container for the map fragment, so it needs an id
		layout.setId(69);
		// Setup waits for onActivityCreated so the fragment is attached before its map is fetched;
		// if getMap still returns null, the controls and first lookup run anyway but no marker is
		// drawn.
		mMapFragment = new SupportMapFragment() {
			@Override
			public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				GoogleMap map = mMapFragment.getMap();
				if (map != null) {
					map.getUiSettings().setMyLocationButtonEnabled(false);
					map.getUiSettings().setZoomControlsEnabled(false);
					map.getUiSettings().setCompassEnabled(false);
					// Shows the own-location dot while the built-in button stays hidden;
					// myLocationButton replaces that button.
					map.setMyLocationEnabled(true);
					map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

						@Override
						public void onMarkerDragStart(Marker marker) {
						}

						@Override
						public void onMarkerDragEnd(Marker marker) {
							// A dragged marker is reverse-geocoded to one address. If there is no
							// match (an empty list, or null without a geocoder backend) or the
							// lookup throws, actualPoint keeps its earlier address and may not
							// match the marker.
							LatLng loc = marker.getPosition();
							if (loc != null) {
								try {
									List<Address> addr = myGeocoder.getFromLocation(loc.latitude, loc.longitude, 1);
									if (addr != null && addr.size() > 0) {
										actualPoint = addr.get(0);
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						
						@Override
						public void onMarkerDrag(Marker marker) {
						}
					});
				}
				// These views are added after the fragment's view is in the layout, so in the
				// RelativeLayout they are drawn above the map.
				addSubViews();
				// A caller-supplied address list preselects a point, and selectAddress uses only
				// its first entry; with no list, the current position is reverse-geocoded instead.
				ArrayList<Address> values = getIntent().getParcelableArrayListExtra("referentiel_values");
				if (values != null && values.size() > 0) {
					selectAddress(values);
				} else {
					searchNearMe();
				}			
			}
		};

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(layout.getId(), mMapFragment ,"test");
		// The commit is asynchronous, so onActivityCreated above runs later, after onCreate has
		// returned.
		fragmentTransaction.commit();
	}
	
	private void addSubViews() {
		View bg = new View(this);
		// Half-transparent white strip (alpha 128 of 255) behind the search field: at 294x42 from
		// (13,7) against the field's 290x38 from (15,9), it leaves a 2-unit border on every side.
		bg.setBackgroundColor(Color.argb(128, 255, 255, 255));
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(SizeUtils.getOptimalWidth(this, 294), SizeUtils.getOptimalHeight(this, 42));
		bgParams.topMargin = SizeUtils.getOptimalHeight(this, 7);
		bgParams.leftMargin = SizeUtils.getOptimalWidth(this, 13);
		layout.addView(bg, bgParams);
		
		searchBar = new EditText(this);
		searchBar.setSingleLine(true);
		searchBar.setTextColor(Color.DKGRAY);
		searchBar.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only ACTION_DOWN triggers the search, so one Enter press (down then up) searches
				// once; the up event is left unhandled.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					executeSearch();
					handled = true;
				}
				return handled;
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SizeUtils.getOptimalWidth(this, 290), SizeUtils.getOptimalHeight(this, 38));
		params.topMargin = SizeUtils.getOptimalHeight(this, 9);
		params.leftMargin = SizeUtils.getOptimalWidth(this, 15);
		
		layout.addView(searchBar, params);
		
		myLocationButton = new Button(this);
		CompatibilityUtils.setDrawable(myLocationButton, new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), 
				getResources().getIdentifier("user_position_button_2", "drawable", getPackageName()))));
		params = new RelativeLayout.LayoutParams(SizeUtils.getOptimalWidth(this, 37), SizeUtils.getOptimalHeight(this, 37));
		// The top at 55 sits just below the search strip, which ends at 49; the left at 268 plus
		// width 37 puts the right edge at 305, level with the search field's right edge.
		params.topMargin = SizeUtils.getOptimalHeight(this, 55);
		params.leftMargin = SizeUtils.getOptimalWidth(this, 268);
		myLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchNearMe();
			}
		});
		layout.addView(myLocationButton, params);
		
		submitButton = new Button(this);
		CompatibilityUtils.setDrawable(submitButton, new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), 
				getResources().getIdentifier("submit", "drawable", getPackageName()))));
		params = new RelativeLayout.LayoutParams(SizeUtils.getOptimalWidth(this, 285), SizeUtils.getOptimalHeight(this, 45));
		params.topMargin = SizeUtils.getOptimalHeight(this, 425);
		params.leftMargin = SizeUtils.getOptimalWidth(this, 17);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				terminateChoice();
			}
		});
		// Button label drawn over the submit drawable.
		submitButton.setText("SELECT THIS LOCATION");
		submitButton.setTextColor(Color.WHITE);
		layout.addView(submitButton, params);
	}
	
	@Override
	public void onDestroy() {
		// onCreate always assigns and starts geoPosition, so it is non-null here; location updates
		// stop before the base class tears down.
		geoPosition.stop();
		super.onDestroy();
	}

	/**
	 * Only the first address is used. An empty or null list (no match, or no geocoder backend)
	 * leaves both the map and actualPoint unchanged. The map is cleared first, so at most one
	 * draggable marker exists; without a map only actualPoint is set.
	 */
	private void selectAddress(List<Address> addr) {
		if (addr != null && addr.size() > 0) {
			actualPoint = addr.get(0);
			if (mMapFragment.getMap() != null) {
				mMapFragment.getMap().clear();
				LatLng point = new LatLng(actualPoint.getLatitude(), actualPoint.getLongitude());
				mMapFragment.getMap().addMarker(new MarkerOptions().position(point).draggable(true));
				mMapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(point, 18f));
			}
		} 
	}

	private void executeSearch() {
		try {
			// Forward-geocodes the raw search text and keeps only the best match; an IOException,
			// such as from an unavailable network, is only logged and the map stays as it was.
			List<Address> adr = myGeocoder.getFromLocationName(searchBar.getText().toString(), 1);
			selectAddress(adr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void searchNearMe() {
		try {
			// With no known fix, nothing happens, so the location button has no effect until the
			// manager reports a position.
			Location loc = geoPosition.getActualLocation();
			if (loc != null) {
				List<Address> adr = myGeocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
				selectAddress(adr);
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ArrayList<Parcelable> getResults() {
		// The list holds zero or one address; an empty list means no point was chosen.
		ArrayList<Parcelable> results = new ArrayList<Parcelable>();
		if (actualPoint != null) {
			results.add(actualPoint);
		}
		return results;
	}

}
