/*
 * Reads the map settings of a body module: the field holding each mobyt's position, and the look
 * and action of the cell shown for the selected mobyt. The cell action is built once in the
 * constructor through ActionVo.create. The other getters read the document on each call, with
 * defaults. CREATOR rebuilds the module from the document read back from the parcel, so the
 * constructor rebuilds the cell action too.
 */
package com.zenravel.client.android.mobyk.object.modules;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.ActionVo;

import org.json.JSONObject;

/**
 * Body module showing its mobyts on a map; the selected one opens a cell drawn from the elements.
 * Keys beside those of ModuleFacade: "mapFieldId", "cellHeight", "cellBgType"
 * ("cellbgcolor|cellbgskin|cellbgshade"), "cellBgColor", "cellSkinPath", "cellBgShade", "cellAction".
 */
public class MapModuleFacade extends ModuleFacade {

	/** Action run by a click on the cell, null when none */
	private ActionVo cellAction;

	public MapModuleFacade(JSONObject moduleJSON) {
		super(moduleJSON);
		// Null when "cellAction" is missing or not an object.
		this.cellAction = ActionVo.create(moduleJSON.optJSONObject("cellAction"));
	}

	/**
	 * @return	the mobyt field holding the "lat,lng" position of a mobyt
	 */
	public int getMapFieldId() {
		return moduleJSON.optInt("mapFieldId");
	}

	public int getCellHeight() {
		// A missing height means 100.
		return moduleJSON.optInt("cellHeight", 100);
	}

	public String getCellBgType() {
		// Empty string, not null, when missing, so it can be compared without a check.
		return moduleJSON.optString("cellBgType", "");
	}

	public int getCellBackgroundColor() {
		// A missing or JSON null colour gives white; a string Color.parseColor cannot read throws
		// IllegalArgumentException.
		return moduleJSON.isNull("cellBgColor") ? Color.WHITE : Color.parseColor(moduleJSON.optString("cellBgColor"));
	}

	public String getCellSkinPath() {
		return getString("cellSkinPath");
	}

	public BGShadeVo getCellBGShade() {
		JSONObject shade = moduleJSON.optJSONObject("cellBgShade");
		// Null when the key is missing or does not hold an object.
		return shade != null ? new BGShadeVo(shade) : null;
	}

	public ActionVo getCellAction() {
		return cellAction;
	}

	public static final Parcelable.Creator<MapModuleFacade> CREATOR = new Parcelable.Creator<MapModuleFacade>() {
		@Override
		public MapModuleFacade createFromParcel(Parcel source) {
			return new MapModuleFacade(readJSON(source));
		}

		@Override
		public MapModuleFacade[] newArray(int size) {
			return new MapModuleFacade[size];
		}
	};
}
