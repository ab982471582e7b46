/*
 * Holds the header module document. CREATOR rebuilds it from a parcel by passing the document that
 * ModuleFacade's readJSON returns to the constructor, and newArray gives the typed array the
 * Parcelable contract needs.
 */
package com.zenravel.client.android.mobyk.object.modules;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Module shown above the body (app/modules/header.txt).
 */
public class HeaderModuleFacade extends ModuleFacade {

	public HeaderModuleFacade(JSONObject moduleJSON) {
		super(moduleJSON);
	}

	public static final Parcelable.Creator<HeaderModuleFacade> CREATOR = new Parcelable.Creator<HeaderModuleFacade>() {
		@Override
		public HeaderModuleFacade createFromParcel(Parcel source) {
			// The constructor runs again, so anything it derives is rebuilt from the document
			// rather than read from the parcel.
			return new HeaderModuleFacade(readJSON(source));
		}

		@Override
		public HeaderModuleFacade[] newArray(int size) {
			return new HeaderModuleFacade[size];
		}
	};
}
