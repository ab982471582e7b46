/*
 * Wraps one sort document and reads its field and direction on each call.
 */
package com.zenravel.client.android.mobyk.object.action.filter;

import org.json.JSONObject;

/**
 * Sort of the searched mobyts on one field.
 * JSON: {"sortField":3,"direction":1} (direction 1 ascending, 2 descending).
 */
public class SortActionVo {

	JSONObject json;

	public SortActionVo(JSONObject json) {
		this.json = json;
	}

	public int getSortField() {
		return json.optInt("sortField");
	}

	public int getDirection() {
		// A missing direction means 1, ascending.
		return json.optInt("direction", 1);
	}
}
