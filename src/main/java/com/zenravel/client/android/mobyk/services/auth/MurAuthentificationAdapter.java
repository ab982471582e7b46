package com.zenravel.client.android.mobyk.services.auth;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;

/**
 * Authentication service of the activity: runs the user actions (log in, log out, register...)
 * and gives the current user.
 */
public interface MurAuthentificationAdapter {

	/**
	 * Start the service on the activity and restore the stored session
	 */
	void enable(MobyKActivity root);

	/**
	 * Stop the service
	 */
	void disable();

	/**
	 * Run an authentication action (the command registered for its type)
	 */
	void executeAction(ActionVo action);

	/**
	 * @return	the session of the user
	 */
	MurUserSessionManager getUserSession();

	/**
	 * Reload the stored session and ask the server to validate it
	 */
	void refreshSession();

	/**
	 * @return	the role of the user (1 when nobody is logged in)
	 */
	int getRoleId();

	/**
	 * @return	true when a user is logged in
	 */
	boolean isLogged();

	/**
	 * @return	the profile of the logged user, or null
	 */
	MurUserVo getProfile();

	/**
	 * @return	the uid of the logged user, or the anonymous user uid
	 */
	String getUserUid();
}
