/*
 * Holds one Address as the element's value, shows it as text, and exposes it as "lat,lng".
 * setContent parses a position into a bare Address, and setSelectedAddress refreshes the shown
 * text. getContent rebuilds the position from the held address, so a round trip keeps the
 * coordinates but not any place name.
 */
package com.zenravel.client.android.mobyk.view.element;

import android.content.Context;
import android.location.Address;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.zenravel.client.android.mobyk.object.elements.form.LocalisationElementFacade;
import com.zenravel.client.android.mobyk.utils.GeoUtils;

import java.util.Locale;

/**
 * Text field of a localisation element: shows the place it holds, gives it as its content in the
 * "lat,lng" form of a mobyt's position, and opens the localisation accessory when it is clicked.
 */
@SuppressWarnings("deprecation")
public class LocalisationElementView extends TextFieldElementView implements AccessoryViewInterface {

	private Address selectedAddress;

	/**
	 * The first place is the default selected localisation of the facade
	 */
	public LocalisationElementView(Context context, LocalisationElementFacade elementFacade) {

		super(context, elementFacade);

		// The facade's default position becomes the starting place; when that position is null,
		// the field starts with empty text.
		setSelectedAddress(toAddress(elementFacade.getDefaultSelectedLocalisation(context)));

		// The place is picked in the accessory, not typed: a tap is a click.
		this.setFocusable(false);

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The accessory activity reads and sets the place through the
				// AccessoryViewInterface methods.
				getRoot().openAccessoryActivity(LocalisationElementView.this);
			}
		});
	}

	@Override
	public Address getSelectedAddress() {
		return selectedAddress;
	}

	/**
	 * Shows the first line of the address, else its locality, else its position
	 */
	@Override
	public void setSelectedAddress(Address address) {
		selectedAddress = address;
		String name = null;
		if (address != null) {
			// An address built by toAddress has no lines and no locality, so its text falls back
			// to getContent, e.g. "48.85,2.35". A null address shows "".
			name = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
		}
		this.setText(name != null ? name : getContent());
	}

	/**
	 * @param	content	a position "lat,lng"; anything else clears the place
	 */
	@Override
	public void setContent(String content) {
		setSelectedAddress(toAddress(GeoUtils.getLatLng(content)));
	}

	@Override
	public String getContent() {
		// The doubles are joined by plain concatenation, e.g. 48.85 and 2.35 give "48.85,2.35",
		// which GeoUtils parses back.
		return selectedAddress != null ? selectedAddress.getLatitude() + "," + selectedAddress.getLongitude() : "";
	}

	private static Address toAddress(LatLng position) {
		if (position == null) {
			return null;
		}
		Address address = new Address(Locale.getDefault());
		address.setLatitude(position.latitude);
		address.setLongitude(position.longitude);
		return address;
	}
}
