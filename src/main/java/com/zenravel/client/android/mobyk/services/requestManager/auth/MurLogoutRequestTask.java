/*
 * Posts an empty form to the logout method with the given token in the header instead of the
 * current one, so the caller chooses which session ends.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;

/**
 * Ends the session of the token on the server.
 */
public class MurLogoutRequestTask extends AbstractMurRequestTask {

	public MurLogoutRequestTask(Context context) {
		super(context, MUR_LOGOUT_METHOD);
	}

	/**
	 * End the session of the given token
	 */
	public void logout(int appId, String token) {
		postWithToken(appId, token);
	}
}
