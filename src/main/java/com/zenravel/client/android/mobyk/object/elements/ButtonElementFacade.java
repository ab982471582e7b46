/*
 * Adds the title, icon and icon tint settings of a button to the shared element reading.
 */
package com.zenravel.client.android.mobyk.object.elements;

import org.json.JSONObject;

/**
 * Button: keys "titleEnabled" (default true), "iconEnabled" (default false), "iconTintColor".
 */
public class ButtonElementFacade extends ElementFacade {

	public ButtonElementFacade(JSONObject elementJSON) {
		super(elementJSON);
	}

	public boolean titleIsEnabled() {
		return elementJSON.optBoolean("titleEnabled", true);
	}

	public boolean iconIsEnabled() {
		return elementJSON.optBoolean("iconEnabled", false);
	}

	public boolean hasIconTintColor() {
		return !elementJSON.isNull("iconTintColor");
	}

	public int getIconTintColor() {
		// Gives 0 when the key is missing, which is also a colour value, so hasIconTintColor tells
		// the two apart.
		return getColor("iconTintColor", 0);
	}
}
