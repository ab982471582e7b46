/*
 * Module kind that adds nothing to what ModuleFacade reads, but declares its own CREATOR so that
 * unparcelling rebuilds it as this type.
 */
package com.zenravel.client.android.mobyk.object.modules.submodules;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.object.modules.ModuleFacade;

import org.json.JSONObject;

/**
 * Module with nothing to show but its background.
 */
public class EmptyModuleFacade extends ModuleFacade {

	public EmptyModuleFacade(JSONObject moduleJSON) {
		super(moduleJSON);
	}

	/**
	 * Without this field the inherited ModuleFacade CREATOR would answer for this class and
	 * rebuild a plain ModuleFacade.
	 */
	public static final Parcelable.Creator<EmptyModuleFacade> CREATOR = new Parcelable.Creator<EmptyModuleFacade>() {
		@Override
		public EmptyModuleFacade createFromParcel(Parcel source) {
			return new EmptyModuleFacade(readJSON(source));
		}

		@Override
		public EmptyModuleFacade[] newArray(int size) {
			return new EmptyModuleFacade[size];
		}
	};
}
