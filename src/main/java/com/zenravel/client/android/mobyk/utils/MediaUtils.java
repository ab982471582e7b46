/*
 * Decodes bitmaps from two places: skins bundled under the assets "app/" folder, and PNG files the
 * app writes by name into its cache directory. Reads return null instead of throwing when a file
 * is absent. Writing and reading by name both resolve against getCacheDir(), so a name returned by
 * writeBitmapToCacheWithName can be passed straight back to read the image.
 */
package com.zenravel.client.android.mobyk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading and writing of the images: skins of the local package (assets/app) and images of the
 * cache directory.
 */
public class MediaUtils {

	/** Folder of the application package in the assets */
	private static final String APP_FOLDER = "app/";

	/**
	 * Decode an image of the local application package
	 * @param	context
	 * @param	path	path in the package ("skins/x.png"; a path already starting with "app/" is kept)
	 * @return	the bitmap, or null when the file is missing
	 */
	public static Bitmap readSkinFromAssetManager(Context context, String path) {
		if (path == null) {
			return null;
		}
		try {
			// The folder is prefixed only when absent: "skins/x.png" opens "app/skins/x.png",
			// while "app/skins/x.png" is opened as given. A missing asset throws IOException,
			// which yields null.
			InputStream in	= context.getAssets().open(path.startsWith(APP_FOLDER) ? path : APP_FOLDER + path);
			Bitmap bmp		= BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Decode an image of the cache directory
	 * @param	context
	 * @param	name	name of the file in the cache directory
	 * @return	the bitmap, or null when the file is missing
	 */
	public static Bitmap readBitmapFromCache(Context context, String name) {
		if (name == null) {
			return null;
		}
		File file = new File(context.getCacheDir(), name);
		// decodeFile can still return null for a file that exists but is not a decodable image.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/**
	 * Write an image as PNG in the cache directory
	 * @param	activity
	 * @param	name	name of the file
	 * @param	bmp
	 * @return	the name of the file, or null when it can not be written
	 */
	public static String writeBitmapToCacheWithName(Activity activity, String name, Bitmap bmp) {
		try {
			FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), name));
			// PNG is lossless, so the quality argument 100 does not change the output. An existing
			// file with the same name is overwritten.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return name;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decode an image written by writeBitmapToCacheWithName
	 * @param	activity
	 * @param	name	name of the file
	 */
	public static Bitmap readBitmapFromCacheWithName(Activity activity, String name) {
		return readBitmapFromCache(activity, name);
	}
}
