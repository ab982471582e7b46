/*
 * Wraps one form element of an action. The uid, fields and operator are read from the document on
 * each call, while value is set from outside once the element is read.
 */
package com.zenravel.client.android.mobyk.object.action.filter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Element of a body form, with the fields its value filters.
 * JSON: {"elementUid":"e_search","filterFields":[1,2],"ope":4}.
 */
public class FormActionVo {

	JSONObject json;
	/** Value of the element, set when the form is read */
	public String value;

	public FormActionVo(JSONObject json) {
		this.json = json;
	}

	/**
	 * @return	the body element of this form item
	 */
	public String getElementUid() {
		return json.isNull("elementUid") ? null : json.optString("elementUid");
	}

	/**
	 * @return	the filtered fields as a JSON array text, e.g. "[1,2]", null when none
	 */
	public String getFilterFields() {
		JSONArray fields = json.optJSONArray("filterFields");
		// The array's own JSON text is returned, so [1,2] gives "[1,2]" and the caller gets the
		// list as one string.
		return fields != null ? fields.toString() : null;
	}

	public int getOpe() {
		// A missing operator means 1.
		return json.optInt("ope", 1);
	}
}
