/*
 * Keeps a JSON profile of the device user in a file in the app's main directory, with a
 * waitingToSend flag. The profile holds a random UUID id, device model, OS, OS version, network
 * operator, language, a position and a version list. getUserTracking creates and saves a new
 * profile flagged for sending on first run, or loads the stored one and sets the flag again when
 * TrackingUtils reports a version change. The upload service reads the flag, sends getObjet or
 * getShortObject, and calls trackerReceiveSucess after a successful reply to clear the flag and
 * persist it.
 */
package com.zenravel.client.android.mobyk.services.tracking;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.client.android.mobyk.utils.FileUtils;
import com.zenravel.client.android.mobyk.utils.TrackingUtils;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTrackingManager implements ObjectTrackingInterface{

	/**
	 * Name of the file in the main directory that holds the profile JSON; its presence is how a
	 * first run is detected.
	 */
	public static String USER_FILE_NAME = "user_gnikcart";
	
	private static final String userIdField = "@uid";
	private static final String deviceField = "device";

	private static final String osField = "os";
	private static final String osVersionField = "osVersion";
	private static final String operatorField = "operator";
	private static final String languageField = "language";
	private static final String countryPositionField = "countryPosition";

	private static final String versionsField = "versions";

	private static final String waitingToSendField = "waitingToSend";

	JSONObject userTracking;

	Context context;
	
	/**
	 * A JSONException here stops the remaining fields from being filled, but the partly built
	 * profile is still kept and saved.
	 */
	private UserTrackingManager(Context context, String userId) {
		this.context=context;
		userTracking = new JSONObject();

		try {
			userTracking.put(userIdField, userId);

			userTracking.put(deviceField, Build.MODEL);
			userTracking.put(osField, "Android");
			userTracking.put(osVersionField, Build.VERSION.RELEASE);

			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The operator key is written only when the telephony service exists; otherwise it is
			// absent and is skipped by the copies in getObjet and getShortObject.
			if (manager != null) {
				userTracking.put(operatorField, manager.getNetworkOperatorName());
			}

			userTracking.put(languageField, Locale.getDefault().getLanguage());

			// update position
			GeoPositionManager geo = new GeoPositionManager(context);
			// A temporary GeoPositionManager is used for a single read and then stopped; if it has
			// no location yet, countryPosition is left out.
			Location actualPosition = geo.getActualLocation();
			geo.stop();
			if (actualPosition != null) {
				JSONObject positionJSON = new JSONObject();
				positionJSON.put("latitude", actualPosition.getLatitude());
				positionJSON.put("longitude", actualPosition.getLongitude());

				userTracking.put(countryPositionField, positionJSON);
			}

			// update version
			JSONArray versions = new JSONArray();
			// The version list starts with a single entry describing the current app version.
			JSONObject itemVersion = TrackingUtils
					.generateVersionTrackingJSON(context);
			versions.put(itemVersion);
			userTracking.put(versionsField, versions);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The loaded JSON is used as is; a missing field shows up later as a logged exception and a
	 * null or false result.
	 */
	private UserTrackingManager(Context context, JSONObject object) {
		this.context = context;
		userTracking = object;
	}

	
	private void putValue(String key, boolean value) {
		try {
			userTracking.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void save(Context context) {
		FileUtils.saveJsonInFile(context,USER_FILE_NAME, userTracking);
	}
	
	private static UserTrackingManager loadUser(Context context){
		return new UserTrackingManager(context, FileUtils.loadJSONInFile(context,USER_FILE_NAME));
	}

	public static UserTrackingManager getUserTracking(Context context) {

		UserTrackingManager user;
		
		if (!FileUtils.fileExistMainDir(context,USER_FILE_NAME)) {
			 
			 user = new UserTrackingManager(context, UUID.randomUUID()
					.toString());

			// A new profile is flagged so that the first upload sends the full object.
			user.putValue(waitingToSendField, true);

			user.save(context);

		} else {
			user=loadUser(context);
			// The version is checked on every load, so an app update flags the profile for sending
			// again.
			user.updateVersion();
		}
		
		return user;
	}

    
	
	private void updateVersion(){
		try {
			// If the versions array is missing, getJSONArray throws and the flag is left
			// unchanged.
			if (TrackingUtils.updateVersion(context,
					userTracking.getJSONArray(versionsField))) {
				// version change
				putValue(waitingToSendField, true);
				save(context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getUserId() {
		String userId = null;

		try {
			userId = userTracking.getString(userIdField);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userId;
	}

	@Override
	public boolean trackerIsWaitingToSend() {
		boolean b = false;
		try {
			// A missing or non-boolean flag is logged and read as false, meaning nothing is
			// waiting.
			b = userTracking.getBoolean(waitingToSendField);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public JSONObject getObjet() {

		JSONObject object = null;
		// waitingToSend is not in this list, so the local flag is never sent to the server.
		String[] options = { userIdField, deviceField, operatorField, osField,
				osVersionField, languageField, countryPositionField,
				versionsField };

		try {
			object = new JSONObject(userTracking, options);
			object.put("updateUser", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;

	}
	
	
	@Override
	public JSONObject getShortObject() {

		JSONObject object = null;
		String[] options = { userIdField, deviceField, operatorField, osField,
				osVersionField, languageField, countryPositionField,
				versionsField };

		try {
			object = new JSONObject(userTracking, options);
			// Copies the same fields as getObjet; the only difference is updateUser false.
			object.put("updateUser", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	@Override
	public void trackerReceiveSucess() {
		// The cleared flag is written to the file so that it stays cleared after a restart.
		putValue(waitingToSendField, false);
		save(context);
	}

}
