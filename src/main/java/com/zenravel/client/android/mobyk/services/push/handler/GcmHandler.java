/*
 * Turns the registration and message intents of Google Cloud Messaging into four hooks for
 * subclasses, and keeps the current registration id in private preferences. onReceive picks the
 * path by action. For a registration intent it checks the error extra first, then the unregistered
 * extra, then the id, so an intent with an error never touches the stored id. setRegistrationId
 * writes or removes the id before the subclass hook runs, and broadcasts SSID_CHANGED only when
 * the stored value really differs.
 */
package com.zenravel.client.android.mobyk.services.push.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;

/**
 * Receives the intents of Google Cloud Messaging: registration results and messages. The
 * registration id is kept in the preferences; subclasses act in the hooks.
 */
public abstract class GcmHandler extends BroadcastReceiver {

	/**
	 * Action strings of the intents the platform delivers; onReceive compares them with equals, so
	 * intents with any other action are ignored.
	 */
	public static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

	/** Action broadcast when the registration id changes, with the new id (null when removed) under SSID_EXTRA */
	public static final String SSID_CHANGED = MobyKBroadcastReceiver.generateUniqueKey() + "push.SSID_CHANGED";
	public static final String SSID_EXTRA = "ssid";

	private static final String PREFERENCES_NAME = "com.zenravel.client.android.mobyk.gcm";
	private static final String REGISTRATION_ID = "registration_id";

	/**
	 * @return the registration id kept, or null if the device is not registered
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(REGISTRATION_ID, null);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Compares with the id read before the write, so registering again with the same id sends no
	 * broadcast; a null id removes the key, and getRegistrationId then returns null.
	 */
	private static void setRegistrationId(Context context, String registrationId) {
		String oldId = getRegistrationId(context);
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (registrationId != null) {
			editor.putString(REGISTRATION_ID, registrationId);
		} else {
			editor.remove(REGISTRATION_ID);
		}
		// commit writes synchronously, so the new value is stored before the broadcast goes out
		// and before the subclass hook is called.
		editor.commit();
		// Null-safe change test: old null and new null gives false; old "a" and new "b" gives
		// true; old "a" and new null gives true.
		if (oldId == null ? registrationId != null : !oldId.equals(registrationId)) {
			context.sendBroadcast(new Intent(SSID_CHANGED).putExtra(SSID_EXTRA, registrationId));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (REGISTRATION_ACTION.equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (error != null) {
				onError(context, error);
			} else if (intent.getStringExtra("unregistered") != null) {
				setRegistrationId(context, null);
				onUnregistration(context);
			} else if (registrationId != null) {
				setRegistrationId(context, registrationId);
				onRegistration(context, registrationId);
			}
		} else if (RECEIVE_ACTION.equals(action)) {
			onMessageReceived(context, intent);
		}
	}

	/**
	 * The registration failed
	 */
	protected abstract void onError(Context context, String error);

	/**
	 * The device is registered with this token
	 */
	protected abstract void onRegistration(Context context, String registrationToken);

	/**
	 * The device is unregistered
	 */
	protected abstract void onUnregistration(Context context);

	/**
	 * A message is received from the server
	 */
	protected abstract void onMessageReceived(Context context, Intent intent);

}
