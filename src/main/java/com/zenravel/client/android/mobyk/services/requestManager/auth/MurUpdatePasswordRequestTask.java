/*
 * Posts the current and the new password to the update-password method, with the current session
 * token identifying the user; the outcome reaches the delegate under MUR_UPDATE_PASSWORD_METHOD.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;

/**
 * Changes the password of the logged user.
 */
public class MurUpdatePasswordRequestTask extends AbstractMurRequestTask {

	public MurUpdatePasswordRequestTask(Context context) {
		super(context, MUR_UPDATE_PASSWORD_METHOD);
	}

	/**
	 * Replace the password by the new one
	 */
	public void updatePassword(int appId, String password, String newPassword) {
		post(appId, "password", password, "newPassword", newPassword);
	}
}
