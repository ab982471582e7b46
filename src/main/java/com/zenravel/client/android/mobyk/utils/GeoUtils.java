/*
 * Turns "lat,lng" strings into Location or LatLng objects through one shared parser. It renders a
 * position either as a distance from the user or as the locality found by the platform Geocoder. A
 * string that is not exactly two comma-separated numbers yields null from the converters.
 * formatLocation returns its input unchanged for such strings and for any position it cannot
 * format.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.zenravel.client.android.mobyk.factory.FacadeFactory;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Positions of the mobyts, written "lat,lng"
 */
public class GeoUtils {

	/**
	 * @param	position	"lat,lng"
	 * @return	the location, or null when the string is not a position
	 */
	public static Location stringToLocation(String position) {
		double[] latLng = parse(position);
		if (latLng == null) {
			return null;
		}
		// The provider name is only a label; the object carries just the latitude and longitude.
		Location location = new Location("mobyk");
		location.setLatitude(latLng[0]);
		location.setLongitude(latLng[1]);
		return location;
	}

	/**
	 * @param	position	"lat,lng"
	 * @return	the map point, or null when the string is not a position
	 */
	public static LatLng getLatLng(String position) {
		double[] latLng = parse(position);
		return latLng != null ? new LatLng(latLng[0], latLng[1]) : null;
	}

	/**
	 * Format a position for display
	 * @param	content			position "lat,lng"
	 * @param	format			"distance": distance from the user ("1.2 km", "350 m");
	 * 							"address": locality of the position
	 * @param	userLocation	position of the user (may be null)
	 * @return	the formatted text, or content when it can not be formatted
	 */
	public static String formatLocation(String content, String format, Location userLocation) {
		Location location = stringToLocation(content);
		if (location == null) {
			return content;
		}
		if (ElementFacade.ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE.equals(format)) {
			if (userLocation == null) {
				return content;
			}
			float meters = userLocation.distanceTo(location);
			// Switches to kilometres at 1000 m: 1234.0 m gives "1.2 km" and 349.6 m gives "350 m".
			// Locale.US keeps the dot as the decimal separator.
			return meters >= 1000 ? String.format(Locale.US, "%.1f km", meters / 1000)
					: String.format(Locale.US, "%d m", Math.round(meters));
		}
		if (ElementFacade.ELEMENT_CONTENT_LOCATION_FORMAT_ADDRESS.equals(format)) {
			// The geocoder needs a Context, taken from FacadeFactory; without one the raw position
			// is returned.
			Context context = FacadeFactory.getContext();
			if (context != null) {
				try {
					// Asks for a single result. An IOException from the geocoder is printed and
					// the content is returned.
					List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
						return addresses.get(0).getLocality();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	private static double[] parse(String position) {
		if (position == null) {
			return null;
		}
		// Example: " 48.85 , 2.35" splits into two parts that are trimmed and parsed. "48.85" and
		// "1,2,3" give the wrong part count and return null.
		String[] parts = position.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
