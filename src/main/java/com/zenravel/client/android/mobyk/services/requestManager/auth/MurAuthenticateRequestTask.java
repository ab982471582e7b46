/*
 * Sends the login and password of a user as form fields to the authenticate method, with the
 * current session token in the header; the answer reaches the delegate under
 * MUR_AUTHENTICATE_METHOD.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;

/**
 * Logs a user in; the answer holds the "token" and the "profile".
 */
public class MurAuthenticateRequestTask extends AbstractMurRequestTask {

	public MurAuthenticateRequestTask(Context context) {
		super(context, MUR_AUTHENTICATE_METHOD);
	}

	/**
	 * Log in with the login and the password
	 */
	public void authenticate(int appId, String login, String password) {
		post(appId, "login", login, "password", password);
	}
}
