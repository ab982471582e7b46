/*
 * Posts the whole profile of the logged user as one JSON string field to the update-profile
 * method, with the current session token; the delegate receives the answer under
 * MUR_UPDATE_PROFILE_METHOD.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;

import com.zenravel.client.android.mobyk.object.auth.MurUserVo;

/**
 * Sends the changed profile of the logged user; the answer holds the stored "profile".
 */
public class MurUpdateProfileRequestTask extends AbstractMurRequestTask {

	public MurUpdateProfileRequestTask(Context context) {
		super(context, MUR_UPDATE_PROFILE_METHOD);
	}

	/**
	 * Send the profile (its mobyt JSON)
	 */
	public void updateProfile(int appId, MurUserVo profile) {
		post(appId, "profile", profile.getJSON().toString());
	}
}
