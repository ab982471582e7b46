/*
 * Static helpers around the application package. Settings come from settings.properties in the
 * assets, and a System property of the same key takes precedence; integer settings fall back to 0.
 * The device id prefers ANDROID_ID and otherwise keeps a random UUID in the given preferences, so
 * it is stable across launches. Text assets are read whole as UTF-8 and drawables are decoded by
 * name; both return null when absent.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * Settings of the application (assets/settings.properties), identifiers and asset reading.
 */
public class ApplicationUtils {

	/** Settings file in the assets */
	private static final String SETTINGS_FILE	= "settings.properties";
	private static final String DEVICE_ID		= "mobyk.deviceId";

	/**
	 * Read a setting; a System property of the same name comes first
	 * @param	context
	 * @param	key
	 * @return	the value, or null when the key is unknown
	 */
	public static String getProperties(Context context, String key) {
		// A System property overrides the file, so a value can be changed without changing the
		// assets.
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		// The file is read again on every call, with no cache; if it cannot be opened, properties
		// stays empty and every key gives null.
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(SETTINGS_FILE);
			properties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties.getProperty(key);
	}

	/**
	 * Read a setting as an integer
	 * @return	the value, or 0 when it is missing or not a number
	 */
	public static int getIntProperties(Context context, String key) {
		String value = getProperties(context, key);
		try {
			// trim allows spaces around the number, so " 42 " gives 42. "4x" or a missing key
			// gives 0, which cannot be told apart from a stored 0.
			return value != null ? Integer.parseInt(value.trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Id of the device: ANDROID_ID, else a random id kept in the preferences
	 * @param	prefs
	 * @param	resolver
	 */
	public static String loadDeviceId(SharedPreferences prefs, ContentResolver resolver) {
		String deviceId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID falls back to the stored id. The first time none is stored, a
		// UUID is created and committed, so later calls return the same one.
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = prefs.getString(DEVICE_ID, null);
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				prefs.edit().putString(DEVICE_ID, deviceId).commit();
			}
		}
		return deviceId;
	}

	/**
	 * @return	a new random user key
	 */
	public static String generateUserKey() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Read a text file of the assets
	 * @param	context
	 * @param	path	path in the assets, e.g. "app/stylesheet.txt"
	 * @return	the content (UTF-8), or null when the file can not be read
	 */
	public static String getContentOfFile(Context context, String path) {
		try {
			InputStream in				= context.getAssets().open(path);
			ByteArrayOutputStream out	= new ByteArrayOutputStream();
			byte[] buffer				= new byte[4096];
			int read;
			// Copies in 4096-byte chunks until read returns -1, so the whole file is collected
			// before decoding; decoding after the copy keeps multi-byte UTF-8 characters that span
			// chunks intact.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Decode a drawable resource of the application by its name
	 * @param	context
	 * @param	name	name of the drawable, e.g. "fb_icon"
	 * @return	the bitmap, or null when there is no such drawable
	 */
	public static Bitmap getBitmapRessource(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		// getIdentifier returns 0 for an unknown name, and this check keeps decodeResource from
		// being called with that id.
		return id != 0 ? BitmapFactory.decodeResource(context.getResources(), id) : null;
	}
}
