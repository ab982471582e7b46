/*
 * Reads the chosen server and the anonymous user id from the default shared preferences. The user
 * id is created on the first request and then stored, so later calls return the same value.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ServerType;

/**
 * Values kept in the preferences
 */
public class PreferenceUtils {

	/** Key of the server chosen in the default preferences */
	private static final String SERVER_ID	= "mobyk.serverId";
	/** Key of the anonymous user id, the one MobyKActivity keeps in the default preferences */
	private static final String USER_ID		= "mobyk.userId";

	/**
	 * @param	context
	 * @return	the server to use; DEFAULT when none is chosen
	 */
	public static ServerType loadServerId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An unset key falls back to DEFAULT's int value, so getServerType always receives either
		// a stored code or the default code.
		return ServerType.getServerType(prefs.getInt(SERVER_ID, ServerType.DEFAULT.getValue()));
	}

	/**
	 * Uid of the anonymous user, generated once and kept
	 * @param	activity
	 * @return	the uid
	 */
	public static String getUserUid(MobyKActivity activity) {
		SharedPreferences prefs	= PreferenceManager.getDefaultSharedPreferences(activity);
		String userUid			= prefs.getString(USER_ID, null);
		if (userUid == null) {
			userUid = ApplicationUtils.generateUserKey();
			// commit writes synchronously, so the id is stored before it is returned and a later
			// call finds it instead of generating another.
			prefs.edit().putString(USER_ID, userUid).commit();
		}
		return userUid;
	}
}
