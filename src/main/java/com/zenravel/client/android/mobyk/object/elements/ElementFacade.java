/*
 * Reads an element's layout, text, colour, icon and action settings from its document, with create
 * choosing the subclass by the "type" string. Only the action is built in the constructor. Every
 * other getter reads the document on each call and supplies a default for missing keys. Colours go
 * through Color.parseColor, and text alignment is turned into Gravity flags. The font is loaded
 * from the app's assets through the given Context.
 */
package com.zenravel.client.android.mobyk.object.elements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.elements.form.LocalisationElementFacade;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Element of a module, read from its document:
 * {"uid":"e1","type":"button|label|image|rect|textfield|localisation","x":0,"y":0,"width":100,"height":30,
 * "content":"text","contentSource":"static|dynamic|user","contentFieldId":3,"mediaFieldId":6,
 * "textColor":"#000000","textSize":14,"hAlign":0,"font":null,"bgColor":"#RRGGBB","bgPressedColor":..,
 * "borderColor":..,"borderWidth":0,"iconPath":null,"iconAlign":1,"required":false,
 * "dateFormat":"dd/MM/yyyy","locationFormat":"distance|address","action":{action}}.
 * Rects and text fields are plain ElementFacades.
 */
public class ElementFacade {

	public static final String ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE = "distance";
	public static final String ELEMENT_CONTENT_LOCATION_FORMAT_ADDRESS = "address";

	/** Document of the element */
	protected JSONObject elementJSON;
	/** Action run by a click on the element, null when none */
	private ActionVo action;

	public ElementFacade(JSONObject elementJSON) {
		this.elementJSON = elementJSON;
		// Null when there is no "action" object; create also picks the action's subclass from its
		// type.
		this.action = ActionVo.create(elementJSON.optJSONObject("action"));
	}

	/**
	 * Builds the element of a document with the class of its type.
	 */
	public static ElementFacade create(JSONObject elementJSON) {
		// optString gives the empty string for a missing type, so the comparisons never see null.
		String type = elementJSON.optString("type");
		// The match is exact and case-sensitive, while getType upper-cases the name, so only these
		// lower-case names get their subclasses; "rect", "textfield" and anything else get this
		// class.
		if (type.equals("button")) {
			return new ButtonElementFacade(elementJSON);
		} else if (type.equals("label")) {
			return new LabelElementFacade(elementJSON);
		} else if (type.equals("image")) {
			return new ImageElementFacade(elementJSON);
		} else if (type.equals("localisation")) {
			return new LocalisationElementFacade(elementJSON);
		}
		return new ElementFacade(elementJSON);
	}

	/**
	 * @return	the string of the key, null when absent or null
	 */
	protected String getString(String key) {
		// Null for a missing key or a JSON null, rather than optString's empty string.
		return elementJSON.isNull(key) ? null : elementJSON.optString(key);
	}

	/**
	 * @return	the colour "#RRGGBB" of the key, or the default when absent
	 */
	protected int getColor(String key, int defaultColor) {
		// A missing key gives the default; a present string that Color.parseColor cannot read
		// throws IllegalArgumentException.
		return elementJSON.isNull(key) ? defaultColor : Color.parseColor(elementJSON.optString(key));
	}

	public String getUid() {
		return getString("uid");
	}

	/**
	 * @return	the type named by "type", RECT for an unknown one
	 */
	public ElementType getType() {
		try {
			// Locale.US keeps the upper-casing fixed, so "localisation" becomes LOCALISATION even
			// under a Turkish locale, where the default casing would change the i.
			return ElementType.valueOf(elementJSON.optString("type").toUpperCase(Locale.US));
		} catch (IllegalArgumentException e) {
			// An empty or unknown name throws in valueOf and is read as RECT.
			return ElementType.RECT;
		}
	}

	public int getX() {
		return elementJSON.optInt("x");
	}

	public int getY() {
		return elementJSON.optInt("y");
	}

	public int getWidth() {
		return elementJSON.optInt("width");
	}

	public int getHeight() {
		return elementJSON.optInt("height");
	}

	public String getContent() {
		return getString("content");
	}

	/**
	 * @return	the source named by "contentSource", STATIC when absent
	 */
	public ContentSource getContentSource() {
		try {
			// For example "dynamic" becomes DYNAMIC; a name that matches no constant falls back to
			// STATIC.
			return ContentSource.valueOf(elementJSON.optString("contentSource", "static").toUpperCase(Locale.US));
		} catch (IllegalArgumentException e) {
			return ContentSource.STATIC;
		}
	}

	/**
	 * @return	the mobyt field shown by a dynamic or user element
	 */
	public int getContentMobytFieldId() {
		return elementJSON.optInt("contentFieldId");
	}

	/**
	 * @return	the mobyt field holding the media id of a dynamic or user image
	 */
	public int getMediaMobytFieldId() {
		return elementJSON.optInt("mediaFieldId");
	}

	public int getTextColor() {
		return getColor("textColor", Color.BLACK);
	}

	public int getTextSize() {
		return elementJSON.optInt("textSize", 14);
	}

	/**
	 * @return	the Gravity of "hAlign": 0 left, 1 centre, 2 right
	 */
	public int getHAlign() {
		// Example: 1 gives CENTER_HORIZONTAL and 2 gives RIGHT, while 0, a missing key or any
		// other number gives LEFT.
		switch (elementJSON.optInt("hAlign")) {
		case 1:
			return Gravity.CENTER_HORIZONTAL;
		case 2:
			return Gravity.RIGHT;
		default:
			return Gravity.LEFT;
		}
	}

	/**
	 * @return	the font asset named by "font", the default typeface when none or unreadable
	 */
	public Typeface getFont(Context context) {
		String font = getString("font");
		if (font != null) {
			try {
				// createFromAsset throws a RuntimeException when the asset is missing or
				// unreadable; the exception is logged and the default typeface is used.
				return Typeface.createFromAsset(context.getAssets(), font);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return Typeface.DEFAULT;
	}

	/**
	 * @return	the date format of the content, null when the content is no date
	 */
	public String getContentDateFormat() {
		return getString("dateFormat");
	}

	/**
	 * @return	"distance", "address" or null when the content is no location
	 */
	public String getContentLocationFormat() {
		return getString("locationFormat");
	}

	public int getBackgroundColor() {
		return getColor("bgColor", Color.TRANSPARENT);
	}

	/**
	 * @return	the background colour while pressed, the background colour when none
	 */
	public int getBackgroundPressedColor() {
		// The default is the background colour, itself TRANSPARENT when "bgColor" is missing, so
		// without either key the pressed colour is transparent too.
		return getColor("bgPressedColor", getBackgroundColor());
	}

	/**
	 * @return	true when the element has a pressed colour
	 */
	public boolean clickColorIsEnabled() {
		return !elementJSON.isNull("bgPressedColor");
	}

	public int getBorderColor() {
		return getColor("borderColor", Color.BLACK);
	}

	public int getBorderWidth() {
		return elementJSON.optInt("borderWidth");
	}

	public boolean hasBorder() {
		// A missing width reads as 0, so no border.
		return getBorderWidth() > 0;
	}

	/**
	 * @return	the skin path of the icon, null when none
	 */
	public String getIconPath() {
		return getString("iconPath");
	}

	/**
	 * @return	where the icon sits: 1 left, 2 right, 3 above the title
	 */
	public int getIconAlign() {
		// A missing key means 1, left.
		return elementJSON.optInt("iconAlign", 1);
	}

	public boolean isRequired() {
		return elementJSON.optBoolean("required");
	}

	public ActionVo getAction() {
		return action;
	}
}
