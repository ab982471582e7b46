/*
 * Wraps one filter document. The two bounds are parsed once into FilterValueVo, while the field,
 * the operator and the roles are read from the document on each call.
 */
package com.zenravel.client.android.mobyk.object.action.filter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Filter of an action on one field of the searched mobyts.
 * JSON: {"filterField":4,"ope":6,"value1":{FilterValueVo},"value2":{FilterValueVo},"roles":[1]}.
 * Operators as the search API numbers them (1 equals, 2 not equals, 3 between, 4 contains, 6 distance).
 */
public class FilterActionVo {

	JSONObject json;
	private FilterValueVo value1;
	private FilterValueVo value2;

	public FilterActionVo(JSONObject json) {
		this.json = json;
		// A bound is built only when its key holds an object, so value1 and value2 stay null
		// otherwise.
		if (json.optJSONObject("value1") != null) {
			value1 = new FilterValueVo(json.optJSONObject("value1"));
		}
		if (json.optJSONObject("value2") != null) {
			value2 = new FilterValueVo(json.optJSONObject("value2"));
		}
	}

	/**
	 * @param	roleId	role of the user
	 * @return	true when the filter has no "roles" or lists this role
	 */
	public boolean isValidFilter(int roleId) {
		JSONArray roles = json.optJSONArray("roles");
		// No roles, or an empty list, means every role may use the filter.
		if (roles == null || roles.length() == 0) {
			return true;
		}
		for (int i = 0; i < roles.length(); i++) {
			// Example: with "roles":[1,3], role 3 returns true here and role 2 reaches the final
			// false.
			if (roles.optInt(i) == roleId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return	the filtered field, 0 when none
	 */
	public int getFilterField() {
		return json.optInt("filterField");
	}

	public int getOpe() {
		// A missing operator means 1, equals.
		return json.optInt("ope", 1);
	}

	public FilterValueVo getValue1() {
		return value1;
	}

	public FilterValueVo getValue2() {
		return value2;
	}
}
