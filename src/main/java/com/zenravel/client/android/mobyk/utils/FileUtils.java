/*
 * Saves and loads whole JSONObjects as UTF-8 text files in the app's private files directory,
 * keyed by a bare file name. Failures are printed rather than thrown: a save may not happen, and a
 * load returns null. Callers can check fileExistMainDir first or test the loaded value for null.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON files of the application directory (getFilesDir())
 */
public class FileUtils {

	/**
	 * Write a JSON object in a file, replacing it
	 * @param	context
	 * @param	fileName
	 * @param	json
	 */
	public static void saveJsonInFile(Context context, String fileName, JSONObject json) {
		try {
			// FileOutputStream truncates an existing file, so each save replaces the whole
			// previous content.
			OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param	context
	 * @param	fileName
	 * @return	the JSON object of the file, or null when it can not be read
	 */
	public static JSONObject loadJSONInFile(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		try {
			InputStream in	= new FileInputStream(file);
			// The buffer is sized from the file length. The loop keeps reading because one read
			// may return fewer bytes than asked, and it stops early at end of stream. Only the
			// offset bytes actually filled are decoded.
			byte[] data		= new byte[(int) file.length()];
			int offset		= 0;
			int read;
			while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
				offset += read;
			}
			in.close();
			return new JSONObject(new String(data, 0, offset, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return	<code>true</code> when the file exists in the application directory
	 */
	public static boolean fileExistMainDir(Context context, String fileName) {
		return new File(context.getFilesDir(), fileName).exists();
	}
}
