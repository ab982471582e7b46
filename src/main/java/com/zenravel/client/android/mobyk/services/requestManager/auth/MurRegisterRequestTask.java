/*
 * Posts the login, mail, password and profile of a new user to the register method. The profile is
 * sent as the string form of user.getJSON(), and the answer reaches the delegate under
 * MUR_USER_REGISTER_METHOD.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;

import com.zenravel.client.android.mobyk.object.auth.MurUserVo;

/**
 * Creates the account of a new user; the answer holds the "token" and the "profile".
 */
public class MurRegisterRequestTask extends AbstractMurRequestTask {

	public MurRegisterRequestTask(Context context) {
		super(context, MUR_USER_REGISTER_METHOD);
	}

	/**
	 * Register the user (its login, mail and profile) with the password
	 */
	public void registerUser(int appId, MurUserVo user, String password) {
		post(appId, "login", user.getLogin(), "mail", user.getEmail(), "password", password, "profile", user.getJSON().toString());
	}
}
