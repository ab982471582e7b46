/*
 * Reads the uid and name of one referentiel item from its document on each call, giving "" for
 * either key when it is absent.
 */
package com.zenravel.client.android.mobyk.object.referentiels;

import org.json.JSONObject;

/**
 * Item of a referentiel: {"uid":"r1","name":"Museum"}.
 */
public class ItemReferentielVo {

	JSONObject json;

	public ItemReferentielVo(JSONObject json) {
		this.json = json;
	}

	public String getUid() {
		return json.optString("uid");
	}

	public String getName() {
		return json.optString("name");
	}
}
