/*
 * Posts an empty form with the current session token to the validate-session method; the delegate
 * receives the answer or the error under MUR_VALIDATE_SESSION_METHOD.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;

/**
 * Asks the server whether the session of the current token is still valid; the answer holds the "profile".
 */
public class MurValidateSessionRequestTask extends AbstractMurRequestTask {

	public MurValidateSessionRequestTask(Context context) {
		super(context, MUR_VALIDATE_SESSION_METHOD);
	}

	/**
	 * Validate the current session
	 */
	public void validateSession(int appId) {
		post(appId);
	}
}
