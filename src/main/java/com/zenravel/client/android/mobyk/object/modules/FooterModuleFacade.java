/*
 * Holds the footer module document. CREATOR rebuilds it from a parcel by passing the document that
 * ModuleFacade's readJSON returns to the constructor, and newArray gives the typed array the
 * Parcelable contract needs.
 */
package com.zenravel.client.android.mobyk.object.modules;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Module shown under the body (app/modules/footer.txt).
 */
public class FooterModuleFacade extends ModuleFacade {

	public FooterModuleFacade(JSONObject moduleJSON) {
		super(moduleJSON);
	}

	public static final Parcelable.Creator<FooterModuleFacade> CREATOR = new Parcelable.Creator<FooterModuleFacade>() {
		@Override
		public FooterModuleFacade createFromParcel(Parcel source) {
			// The constructor runs again, so anything it derives is rebuilt from the document
			// rather than read from the parcel.
			return new FooterModuleFacade(readJSON(source));
		}

		@Override
		public FooterModuleFacade[] newArray(int size) {
			return new FooterModuleFacade[size];
		}
	};
}
