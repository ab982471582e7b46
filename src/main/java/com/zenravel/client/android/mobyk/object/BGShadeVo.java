/*
 * Reads a two-colour gradient from JSON. The end colour falls back to the start colour, and the
 * start colour falls back to white.
 */
package com.zenravel.client.android.mobyk.object;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * Vertical gradient drawn as background of a module or a cell.
 * JSON: {"startColor":"#RRGGBB","endColor":"#RRGGBB"}.
 */
public class BGShadeVo {

	/** Document of the shade */
	protected JSONObject shadeJSON;

	public BGShadeVo(JSONObject shadeJSON) {
		this.shadeJSON = shadeJSON;
	}

	/**
	 * @return	the colour at the top of the gradient, white when not given
	 */
	public int getStartColor() {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		return Color.parseColor(shadeJSON.optString("startColor", "#FFFFFF"));
	}

	/**
	 * @return	the colour at the bottom of the gradient, the start colour when not given
	 */
	public int getEndColor() {
		// With only startColor "#000000", both ends are black and the gradient is a flat colour.
		return shadeJSON.has("endColor") ? Color.parseColor(shadeJSON.optString("endColor")) : getStartColor();
	}
}
