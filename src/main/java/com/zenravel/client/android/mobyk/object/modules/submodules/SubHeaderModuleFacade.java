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
 * Module shown between the header and the body.
 */
public class SubHeaderModuleFacade extends ModuleFacade {

	public SubHeaderModuleFacade(JSONObject moduleJSON) {
		super(moduleJSON);
	}

	/**
	 * Without this field the inherited ModuleFacade CREATOR would answer for this class and
	 * rebuild a plain ModuleFacade.
	 */
	public static final Parcelable.Creator<SubHeaderModuleFacade> CREATOR = new Parcelable.Creator<SubHeaderModuleFacade>() {
		@Override
		public SubHeaderModuleFacade createFromParcel(Parcel source) {
			return new SubHeaderModuleFacade(readJSON(source));
		}

		@Override
		public SubHeaderModuleFacade[] newArray(int size) {
			return new SubHeaderModuleFacade[size];
		}
	};
}
