/*
 * Keeps the session of the logged user in memory and in private shared preferences, and mirrors
 * the token into MobyKActivity.currentTokenAuth for requests. loadSession restores it at start
 * and, when none is stored but a login is saved, runs an automatic login whose answer goes through
 * registerSession. storeSession is the only writer of profile and token, for logins and for
 * profile updates alike. Each change is broadcast, and the delegate is told when the push
 * registration id must follow the login state; the linked id has its own preference key.
 */
package com.zenravel.client.android.mobyk.services.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.push.handler.GcmHandler;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask.RequestTaskErrorType;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurAuthenticateRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session of the user: the profile and the token given by the server, kept in the shared
 * preferences with the account (login, password) saved for the automatic login.
 * Each change is broadcast under LOGIN, LOGOUT or UPDATE_PROFILE.
 */
public class MurUserSessionManager {

	/*****************C*O*N*S*T*A*N*T****V*A*R*I*A*B*L*E*S *****************************/
	/** Action broadcast when a user has logged in */
	public static final String LOGIN			= MobyKBroadcastReceiver.generateUniqueKey() + "mur.LOGIN";
	/** Action broadcast when the user has logged out */
	public static final String LOGOUT			= MobyKBroadcastReceiver.generateUniqueKey() + "mur.LOGOUT";
	/** Action broadcast when the profile of the user has changed */
	public static final String UPDATE_PROFILE	= MobyKBroadcastReceiver.generateUniqueKey() + "mur.UPDATE_PROFILE";

	/**
	 * Name of the preference file; the keys below all live in it, and clearSession and
	 * removeUserAccount remove different keys of this same file.
	 */
	private static final String PREFERENCES	= "mobyk.mur.session";
	private static final String PROFILE		= "profile";
	private static final String TOKEN		= "token";
	private static final String LOGIN_KEY	= "login";
	private static final String PASSWORD_KEY	= "password";
	private static final String SSID_KEY		= "ssid";

	/*****************I*N*S*T*A*N*C*E *****V*A*R*I*A*B*L*E*S *****************************/
	/** Told when the push registration id must be linked or unlinked */
	MurUserSessionManagerDelegate myDelegate;

	private MobyKActivity root;
	private SharedPreferences preferences;
	private MurUserVo profile;
	private String token;

	/** Automatic login running, if any */
	private MurAuthenticateRequestTask autoLoginTask;

	/*****************M*E*T*H*O*D*S ****************************************************/
	public MurUserSessionManager(MobyKActivity root) {
		this.root			= root;
		this.preferences	= root.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Restore the stored session. Without one, a saved account logs in again.
	 */
	public void loadSession() {
		// The profile is only trusted with a token beside it: a stored token without a readable
		// profile is dropped as well, so isLogged never sees half a session.
		this.profile	= null;
		this.token		= preferences.getString(TOKEN, null);
		String profileStr = preferences.getString(PROFILE, null);
		if (this.token != null && profileStr != null) {
			try {
				this.profile = new MurUserVo(new JSONObject(profileStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (this.profile == null) {
			this.token = null;
		}
		// Set after the check, so requests get null rather than a token without a profile.
		MobyKActivity.currentTokenAuth = this.token;

		String login = preferences.getString(LOGIN_KEY, null);
		// autoLoginTask prevents a second automatic login while one is running; both callbacks
		// clear it so that a later loadSession may try again.
		if (this.profile == null && login != null && this.autoLoginTask == null) {
			this.autoLoginTask = new MurAuthenticateRequestTask(root);
			this.autoLoginTask.delegate = new RequestTaskDelegate() {
				@Override
				public void receiveResult(String method, Object result) {
					autoLoginTask = null;
					registerSession((JSONObject) result);
				}

				@Override
				public void receiveError(String method, RequestTaskErrorType type) {
					autoLoginTask = null;
				}
			};
			// A saved login with no saved password sends a null password.
			this.autoLoginTask.authenticate(MobyKActivity.currentApplicationId, login, preferences.getString(PASSWORD_KEY, null));
		}
	}

	/**
	 * Keep the session given by the server (its "profile" and "token"), then broadcast LOGIN and
	 * link the push registration id to the profile.
	 * @param answer	answer of the server
	 */
	public void registerSession(JSONObject answer) {
		// An answer without a profile changes nothing and broadcasts nothing.
		if (!storeSession(answer)) {
			return;
		}
		root.sendBroadcast(new Intent(LOGIN));
		String ssid = GcmHandler.getRegistrationId(root);
		// The id is stored only when the delegate is told of it, so getLinkedSsid matches what the
		// delegate was given.
		if (ssid != null && myDelegate != null) {
			preferences.edit().putString(SSID_KEY, ssid).commit();
			myDelegate.ssidIdUpdated(ssid);
		}
	}

	/**
	 * The push registration id has changed: for a logged user the id linked to the profile is
	 * unlinked and the new one linked.
	 * @param ssid	the new registration id, null when the device is unregistered
	 */
	public void ssidChanged(String ssid) {
		if (isLogged() && myDelegate != null) {
			// The old id is unlinked before the new one is stored; a null ssid only unlinks.
			if (getLinkedSsid() != null) {
				myDelegate.ssidWillBeRemoved(getLinkedSsid());
			}
			preferences.edit().putString(SSID_KEY, ssid).commit();
			if (ssid != null) {
				myDelegate.ssidIdUpdated(ssid);
			}
		}
	}

	/**
	 * @return	the push registration id linked to the profile of the logged user, or null
	 */
	public String getLinkedSsid() {
		return preferences.getString(SSID_KEY, null);
	}

	/**
	 * Keep the profile given by the server (and its token when there is one), then broadcast
	 * UPDATE_PROFILE.
	 * @param answer	answer of the server
	 */
	public void updateProfile(JSONObject answer) {
		if (storeSession(answer)) {
			root.sendBroadcast(new Intent(UPDATE_PROFILE));
		}
	}

	/**
	 * Unlink the push registration id, clear the session, then broadcast LOGOUT.
	 */
	public void clearSession() {
		// The id is unlinked before its key is removed below, while it can still be read.
		String ssid = getLinkedSsid();
		if (ssid != null && myDelegate != null) {
			myDelegate.ssidWillBeRemoved(ssid);
		}
		this.profile	= null;
		this.token		= null;
		MobyKActivity.currentTokenAuth = null;
		// The saved login and password are kept, so the next loadSession without a session logs in
		// again unless removeUserAccount was called.
		preferences.edit().remove(PROFILE).remove(TOKEN).remove(SSID_KEY).commit();
		root.sendBroadcast(new Intent(LOGOUT));
	}

	/**
	 * Store the "profile" of the answer and its "token" (the current one when absent)
	 * @return	false when the answer holds no profile
	 */
	private boolean storeSession(JSONObject answer) {
		try {
			// getJSONObject throws when "profile" is absent, before any write, so a failing answer
			// leaves the preferences and the fields as they were.
			MurUserVo newProfile	= new MurUserVo(answer.getJSONObject(PROFILE));
			// Without a token in the answer the current one is kept: after a profile update the
			// session stays valid, while a first login whose answer has no token leaves the token
			// null and isLogged false.
			String newToken		= answer.isNull(TOKEN) ? this.token : answer.getString(TOKEN);
			preferences.edit().putString(PROFILE, newProfile.getJSON().toString()).putString(TOKEN, newToken).commit();
			this.profile	= newProfile;
			this.token		= newToken;
			MobyKActivity.currentTokenAuth = newToken;
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Save the account used to log in again at the next start
	 */
	public void saveUserAccount(String login, String password) {
		preferences.edit().putString(LOGIN_KEY, login).putString(PASSWORD_KEY, password).commit();
	}

	/**
	 * Forget the saved account
	 */
	public void removeUserAccount() {
		preferences.edit().remove(LOGIN_KEY).remove(PASSWORD_KEY).commit();
	}

	/**
	 * @return	true when an account is saved
	 */
	public boolean hasUserAccount() {
		return preferences.getString(LOGIN_KEY, null) != null;
	}

	/**
	 * @return	true when a user is logged in
	 */
	public boolean isLogged() {
		// Both parts are needed, matching what loadSession and storeSession keep.
		return this.profile != null && this.token != null;
	}

	/**
	 * @return	the profile of the logged user, or null
	 */
	public MurUserVo getProfile() {
		return this.profile;
	}
}
