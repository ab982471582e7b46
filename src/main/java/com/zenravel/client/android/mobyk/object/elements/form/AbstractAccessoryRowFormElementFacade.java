/*
 * Base of the form elements that open an accessory activity; it keeps the element's type string so
 * subclasses can find their own settings object under that key.
 */
package com.zenravel.client.android.mobyk.object.elements.form;

import com.zenravel.client.android.mobyk.object.elements.ElementFacade;

import org.json.JSONObject;

/**
 * Form element that opens an accessory activity. Its settings sit in the document under the key
 * named by its type, e.g. {"type":"localisation","localisation":{"selection":{..}}}.
 */
public abstract class AbstractAccessoryRowFormElementFacade extends ElementFacade {

	/** Key of the settings of this type in the document */
	protected String typeName;

	public AbstractAccessoryRowFormElementFacade(JSONObject elementJSON) {
		super(elementJSON);
		// Empty string when "type" is missing; a type of "localisation" points subclasses at the
		// "localisation" object.
		this.typeName = elementJSON.optString("type");
	}
}
