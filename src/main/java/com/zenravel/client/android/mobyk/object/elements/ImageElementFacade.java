/*
 * Adds the static media id of an image to the shared element reading; the id is null when the key
 * is missing.
 */
package com.zenravel.client.android.mobyk.object.elements;

import org.json.JSONObject;

/**
 * Image: a static image shows the media "mediaId", a dynamic or user one the media of its
 * "mediaFieldId".
 */
public class ImageElementFacade extends ElementFacade {

	public ImageElementFacade(JSONObject elementJSON) {
		super(elementJSON);
	}

	public String getMediaId() {
		return getString("mediaId");
	}
}
