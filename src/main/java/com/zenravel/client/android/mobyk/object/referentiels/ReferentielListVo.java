/*
 * Holds the answer listing every referentiel and looks one up by its numeric uid on each request.
 * Nothing is cached: each getReferentiel call rescans the array and builds a new ReferentielVo.
 * Parcelling carries only the answer text.
 */
package com.zenravel.client.android.mobyk.object.referentiels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Referentiels of the application, from the form/listAll answer {"referentiels":[referentiel, ...]}.
 * Parcelled as the answer text.
 */
public class ReferentielListVo implements Parcelable {

	JSONObject answer;

	public ReferentielListVo(JSONObject answer) {
		this.answer = answer;
	}

	/**
	 * @param	id	uid of a referentiel
	 * @return	the referentiel of this uid, null when unknown
	 */
	public ReferentielVo getReferentiel(int id) {
		JSONArray array = answer.optJSONArray("referentiels");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject referentiel = array.optJSONObject(i);
			// optInt coerces the uid, so "uid":"3" matches id 3, and a referentiel without a uid
			// reads as 0 and matches id 0; the first match wins.
			if (referentiel != null && referentiel.optInt("uid") == id) {
				return new ReferentielVo(referentiel);
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(answer.toString());
	}

	public static final Parcelable.Creator<ReferentielListVo> CREATOR = new Parcelable.Creator<ReferentielListVo>() {
		@Override
		public ReferentielListVo createFromParcel(Parcel source) {
			try {
				return new ReferentielListVo(new JSONObject(source.readString()));
			} catch (JSONException e) {
				e.printStackTrace();
				// Unreadable parcel text gives an empty answer, so every lookup then returns null.
				return new ReferentielListVo(new JSONObject());
			}
		}

		@Override
		public ReferentielListVo[] newArray(int size) {
			return new ReferentielListVo[size];
		}
	};
}
