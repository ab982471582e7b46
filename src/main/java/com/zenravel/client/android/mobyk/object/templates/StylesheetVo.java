/*
 * Wraps the application template document, which may be absent, and reads from it the id of the
 * body module shown first. A null document survives parcelling because a null string is written
 * for it.
 */
package com.zenravel.client.android.mobyk.object.templates;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Template of the application (app/stylesheet.txt): {"firstModuleId":"body1"}.
 * Parcelled as its document text.
 */
public class StylesheetVo implements Parcelable {

	/** Document of the template, null when the application has none */
	JSONObject json;

	public StylesheetVo(JSONObject json) {
		this.json = json;
	}

	/**
	 * @return	the id of the body module shown first, null when not given
	 */
	public String getFirstModuleId() {
		// Null for a missing document, a missing key or a JSON null value.
		return json == null || json.isNull("firstModuleId") ? null : json.optString("firstModuleId");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readString on the other side then returns null, which createFromParcel turns back into a
		// null document instead of parsing it.
		dest.writeString(json != null ? json.toString() : null);
	}

	public static final Parcelable.Creator<StylesheetVo> CREATOR = new Parcelable.Creator<StylesheetVo>() {
		@Override
		public StylesheetVo createFromParcel(Parcel source) {
			String text = source.readString();
			try {
				return new StylesheetVo(text != null ? new JSONObject(text) : null);
			} catch (JSONException e) {
				e.printStackTrace();
				// Unreadable text is treated as no template at all.
				return new StylesheetVo(null);
			}
		}

		@Override
		public StylesheetVo[] newArray(int size) {
			return new StylesheetVo[size];
		}
	};
}
