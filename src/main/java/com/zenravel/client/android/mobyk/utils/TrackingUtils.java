/*
 * Builds a JSON snapshot of the app's version name and code, the OS release and the device model.
 * updateVersion appends the snapshot to a history array only when it differs from the last entry.
 * The comparison ignores the device field, so a change of model alone adds no entry.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Versions of the application and of the system, for the tracking of the user
 */
public class TrackingUtils {

	private static final String versionNameField	= "versionName";
	private static final String versionCodeField	= "versionCode";
	private static final String osVersionField		= "osVersion";
	private static final String deviceField			= "device";

	/**
	 * @param	context
	 * @return	the current version: application version name and code, OS version, device model
	 */
	public static JSONObject generateVersionTrackingJSON(Context context) {
		JSONObject version = new JSONObject();
		try {
			try {
				// Flag 0 asks for no extra package details. If the lookup fails, the OS and device
				// fields are still filled.
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version.put(versionNameField, info.versionName);
				version.put(versionCodeField, info.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			version.put(osVersionField, Build.VERSION.RELEASE);
			version.put(deviceField, Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Append the current version to the list when it differs from the last one
	 * @param	context
	 * @param	versions	versions already tracked
	 * @return	<code>true</code> when the version has changed (and was appended)
	 */
	public static boolean updateVersion(Context context, JSONArray versions) {
		JSONObject current	= generateVersionTrackingJSON(context);
		JSONObject last		= versions.length() > 0 ? versions.optJSONObject(versions.length() - 1) : null;
		// An empty array, or a last entry that is not a JSON object, always leads to an append.
		// For absent fields, optString and optInt return "" and 0 instead of throwing.
		if (last != null && last.optString(versionNameField).equals(current.optString(versionNameField))
				&& last.optInt(versionCodeField) == current.optInt(versionCodeField)
				&& last.optString(osVersionField).equals(current.optString(osVersionField))) {
			return false;
		}
		// The caller's array is changed in place; storing it is left to the caller.
		versions.put(current);
		return true;
	}
}
