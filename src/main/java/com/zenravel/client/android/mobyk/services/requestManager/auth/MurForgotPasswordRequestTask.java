/*
 * Posts the mail of an account as the only form field to the forgot-password method; the outcome
 * is relayed to the delegate under MUR_FORGOT_PASSWORD_METHOD.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;

/**
 * Asks the server to send a new password to the mail of an account.
 */
public class MurForgotPasswordRequestTask extends AbstractMurRequestTask {

	public MurForgotPasswordRequestTask(Context context) {
		super(context, MUR_FORGOT_PASSWORD_METHOD);
	}

	/**
	 * Reset the password of the account of this mail
	 */
	public void forgotPassword(int appId, String mail) {
		post(appId, "mail", mail);
	}
}
