/*
 * Adds the stretchable flag of a label to the shared element reading; a missing key means false.
 */
package com.zenravel.client.android.mobyk.object.elements;

import org.json.JSONObject;

/**
 * Label: key "stretchable" (default false: the text is cut to the lines the height holds).
 */
public class LabelElementFacade extends ElementFacade {

	public LabelElementFacade(JSONObject elementJSON) {
		super(elementJSON);
	}

	public boolean isStretchable() {
		return elementJSON.optBoolean("stretchable");
	}
}
