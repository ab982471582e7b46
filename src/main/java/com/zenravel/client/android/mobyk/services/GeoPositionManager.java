/*
 * Tracks the device position through Android's LocationManager. The constructor seeds a starting
 * fix from the last known location of the best enabled provider. start() registers GPS and network
 * listeners that each overwrite their own field, and stop() unregisters them. getActualLocation()
 * prefers the latest GPS fix over the network or seeded one. Listeners stay registered until
 * stop() runs, so each start() should be paired with a stop().
 */
package com.zenravel.client.android.mobyk.services;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GeoPositionManager {

	
	/*****************T*A*G 	V*A*R*I*A*B*L*E*S **********************************/
	/** logging */
	private static final String TAG = "GeoPositionManager";
	
	
	/*****************I*N*S*T*A*N*C*E 	V*A*R*I*A*B*L*E*S ***********************/
	private LocationManager lManager; 
	/**
	 * Starts as the seeded last-known fix and is then replaced by each network update; after the
	 * constructor it is never null.
	 */
	private Location location;
	/**
	 * Stays null until the GPS listener receives its first fix; from then on getActualLocation()
	 * returns it instead of location.
	 */
	private Location gpsLocation;
	/**
	 * Null whenever no GPS listener is registered; stop() resets it so a later start() can
	 * register again.
	 */
	LocationListener gpsListener;
	LocationListener networkListener;
	/*****************C*O*N*S*T*R*U*C*T*O*R **********************************/
	public GeoPositionManager (Context context) {
		
		this.lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.location = new Location("passive");

		// With empty Criteria and enabledOnly set to true, this returns null when no provider is
		// enabled, and the cached lookup is then skipped.
		String provider = lManager.getBestProvider(new Criteria(), true);		
		if (provider != null) {
			this.location = lManager.getLastKnownLocation(provider);
			// GPS may be chosen yet have no cached fix, so the network provider's last fix is
			// tried before giving up.
			if (this.location == null && provider.equals(LocationManager.GPS_PROVIDER)) {
				this.location = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		// A "passive" placeholder, whose coordinates default to 0, keeps getActualLocation() from
		// ever returning null.
		if (location == null) {
			location = new Location("passive");
		}
	}
	
	
	/*****************M*E*T*H*O*D*S *****************************************/
	
	
	public void start () {
		
		
		// The null checks keep a repeated start() from registering a second listener.
		if (lManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && gpsListener == null) {

			gpsListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}
				@Override
				public void onProviderEnabled(String provider) {}
				@Override
				public void onProviderDisabled(String provider) {}
				@Override
				public void onLocationChanged(Location location) {
					gpsLocation = location;
				}
			};

			// Updates are requested at most every 60 000 ms (1000*60), with a minimum distance of
			// 0 so any movement counts.
			lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000*60, 0, gpsListener);
		}
		if (lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && networkListener == null) {
			
			networkListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}
				@Override
				public void onProviderEnabled(String provider) {}
				@Override
				public void onProviderDisabled(String provider) {}
				@Override
				public void onLocationChanged(Location networkLoc) {
					location = networkLoc;
				}
			};

			lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000*60, 0, networkListener);
			
		}
		
	}
	
	
	public void stop () {
		
		
		if (gpsListener != null) {
			lManager.removeUpdates(gpsListener);
			gpsListener = null;
		}
		
		if (networkListener != null) {
			lManager.removeUpdates(networkListener);
			networkListener = null;
		}
		
		
	}
	
	
	/**
	 * Returns the GPS fix once one has arrived, otherwise the network or seeded location, so the
	 * result is never null.
	 */
	public Location getActualLocation () {
		return (gpsLocation != null) ? gpsLocation : location;
	}
	
	
}
