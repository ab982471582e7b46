/*
 * Wraps the JSON document of one screen module and reads each setting from it on demand, with a
 * default when a key is missing. Only the element list is built once, in the constructor; every
 * other getter reads moduleJSON again on each call. createBody picks the class from "type".
 * Parcelling writes just the document text, so on the other side readJSON and the constructor
 * rebuild the elements. Subclasses reuse readJSON in their own CREATOR.
 */
package com.zenravel.client.android.mobyk.object.modules;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module of a screen, read from its document:
 * {"uid":"body1","type":"map|form","famId":1,"fields":[1,2],"height":380,"bgType":"bgcolor|bgshade|bgskin",
 * "bgColor":"#FFFFFF","skinPath":null,"bgShade":{BGShadeVo},"elements":[element, ...]}.
 * Parcelled as its document text.
 */
public class ModuleFacade implements Parcelable {

	/** Document of the module */
	protected JSONObject moduleJSON;
	/** Elements of the module, null when the document has none */
	private List<ElementFacade> elements;

	/**
	 * Elements are built eagerly from the document. An entry of "elements" that is not an object
	 * reaches ElementFacade.create as null, and an absent or non-array "elements" leaves the list
	 * null rather than empty.
	 */
	public ModuleFacade(JSONObject moduleJSON) {
		this.moduleJSON = moduleJSON;
		JSONArray array = moduleJSON.optJSONArray("elements");
		if (array != null) {
			elements = new ArrayList<ElementFacade>();
			for (int i = 0; i < array.length(); i++) {
				elements.add(ElementFacade.create(array.optJSONObject(i)));
			}
		}
	}

	/**
	 * Builds a body module with the class of its type: a MapModuleFacade for "map".
	 */
	public static ModuleFacade createBody(JSONObject moduleJSON) {
		// optString gives "" for a missing type, so only an exact lower-case "map" yields a
		// MapModuleFacade; "form", "" or "Map" all give a plain ModuleFacade.
		if ("map".equals(moduleJSON.optString("type"))) {
			return new MapModuleFacade(moduleJSON);
		}
		return new ModuleFacade(moduleJSON);
	}

	/**
	 * @return	the string of the key, null when absent or null
	 */
	protected String getString(String key) {
		// isNull is true both for an absent key and for a JSON null, so neither comes back as the
		// text "null".
		return moduleJSON.isNull(key) ? null : moduleJSON.optString(key);
	}

	public String getUid() {
		return getString("uid");
	}

	/**
	 * @return	the family of the mobyts shown by the module
	 */
	public int getFamId() {
		return moduleJSON.optInt("famId");
	}

	/**
	 * @return	the mobyt fields the module shows, null when none given
	 */
	public Integer[] getFields() {
		JSONArray array = moduleJSON.optJSONArray("fields");
		if (array == null) {
			return null;
		}
		// Entries that are not numbers become 0 through optInt, e.g. [1,"x",3] gives {1,0,3}.
		Integer[] fields = new Integer[array.length()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = array.optInt(i);
		}
		return fields;
	}

	public int getHeight() {
		return moduleJSON.optInt("height");
	}

	/**
	 * @return	"bgcolor", "bgshade", "bgskin" or "" when none
	 */
	public String getBgType() {
		return moduleJSON.optString("bgType", "");
	}

	public int getBackgroundColor() {
		// An absent or null "bgColor" gives TRANSPARENT; any other value goes to Color.parseColor,
		// which throws IllegalArgumentException on text it cannot read.
		return moduleJSON.isNull("bgColor") ? Color.TRANSPARENT : Color.parseColor(moduleJSON.optString("bgColor"));
	}

	public BGShadeVo getBGShade() {
		JSONObject shade = moduleJSON.optJSONObject("bgShade");
		return shade != null ? new BGShadeVo(shade) : null;
	}

	public String getSkinPath() {
		return getString("skinPath");
	}

	public List<ElementFacade> getElements() {
		return elements;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(moduleJSON.toString());
	}

	/**
	 * @return	the document written by writeToParcel
	 */
	protected static JSONObject readJSON(Parcel source) {
		try {
			return new JSONObject(source.readString());
		} catch (JSONException e) {
			e.printStackTrace();
			// Unreadable parcel text yields an empty document, so every getter then returns its
			// default and elements stays null.
			return new JSONObject();
		}
	}

	public static final Parcelable.Creator<ModuleFacade> CREATOR = new Parcelable.Creator<ModuleFacade>() {
		@Override
		public ModuleFacade createFromParcel(Parcel source) {
			// The elements are not in the parcel; the constructor rebuilds them from the document.
			return new ModuleFacade(readJSON(source));
		}

		@Override
		public ModuleFacade[] newArray(int size) {
			return new ModuleFacade[size];
		}
	};
}
