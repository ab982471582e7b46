/*
 * Carries only the shared form-submit parsing; logging out reads no keys of its own.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;

import org.json.JSONObject;

/**
 * Action logging the user out.
 */
public class MurLogoutActionVo extends AbstractFormSubmitVo {

	public MurLogoutActionVo(JSONObject actionJSON) {
		super(actionJSON);
	}
}
