/*
 * IntentService that fetches the package stylesheet on its worker thread, downloads the skin files
 * it names, then broadcasts the stylesheet. The module generators also call cacheSkins for every
 * document they download. Skin names are gathered by walking the JSON tree for string values under
 * keys that end in skinpath or equal iconpath. Each missing file is written under the cache
 * directory and announced with a MEDIA broadcast. PackageRequest builds every URL from the API
 * root plus the app/ folder.
 */
package com.zenravel.client.android.mobyk.services.mobydwarf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.templates.StylesheetVo;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Gets the application package from the server: the stylesheet, broadcast as
 * APPLICATION_TEMPLATE, and the skins it names, written in the cache directory and broadcast as
 * MEDIA.
 */
public class MBKMobydwarfIntentService extends IntentService {

	public MBKMobydwarfIntentService() {
		super("MBKMobydwarfIntentService");
	}

	/**
	 * @return the intent that asks the service for the stylesheet of the application
	 */
	public static Intent getApplicationTemplateIntent(MobyKActivity activity) {
		return new Intent(activity, MBKMobydwarfIntentService.class);
	}

	/**
	 * The stylesheet is announced even when it can not be read (empty stylesheet), as from the
	 * local package.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// The request blocks, which is allowed here because onHandleIntent runs on the
		// IntentService worker thread.
		String document = new PackageRequest(this).getDocument("stylesheet.txt");
		// json is left null when the document is missing or invalid, and StylesheetVo is then
		// built from null.
		JSONObject json = null;
		if (document != null) {
			try {
				json = new JSONObject(document);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Skins are cached before the stylesheet broadcast, so every MEDIA broadcast for a new
		// skin comes before APPLICATION_TEMPLATE.
		cacheSkins(this, document);
		BroadcastUtils.doBroadcastParcelables(this, AppCommand.APPLICATION_TEMPLATE,
				new Parcelable[] { new StylesheetVo(json) });
	}

	/**
	 * Download in the cache directory the skins a package document names ("skinPath",
	 * "cellSkinPath", "iconPath"...) and not cached yet, and broadcast MEDIA with the name of each.
	 * Blocking: call it from a worker thread.
	 * @param context
	 * @param document JSON text of a package document, may be null
	 */
	public static void cacheSkins(Context context, String document) {
		if (document == null) {
			return;
		}
		// The LinkedHashSet drops names repeated in the document and keeps first-seen order, so
		// each skin is downloaded at most once per call.
		Set<String> names = new LinkedHashSet<String>();
		try {
			// nextValue parses the whole document before the walk starts, so a parse error leaves
			// names empty and nothing is downloaded.
			addSkinNames(new JSONTokener(document).nextValue(), names);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PackageRequest request = new PackageRequest(context);
		for (String name : names) {
			// The skin name is a relative path under the cache directory; for example, skins/a.png
			// gives {cache}/skins/a.png.
			File file = new File(context.getCacheDir(), name);
			// A file that already exists is never downloaded again, and MEDIA is broadcast only
			// for a file written now.
			if (!file.exists() && request.download(name, file)) {
				BroadcastUtils.doBroadcastString(context, AppCommand.MEDIA, name);
			}
		}
	}

	/**
	 * Recursive walk. A matching string is collected and not searched further, while any other
	 * value, including a non-string under a matching key, is searched recursively.
	 */
	private static void addSkinNames(Object value, Set<String> names) {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Locale.US keeps the lowercasing independent of the device locale. For example,
				// cellSkinPath becomes cellskinpath and matches; iconPath equals iconpath;
				// backIconPath matches neither test.
				String lowerKey = key.toLowerCase(Locale.US);
				Object child = json.opt(key);
				if (child instanceof String && (lowerKey.endsWith("skinpath") || lowerKey.equals("iconpath"))) {
					names.add((String) child);
				} else {
					addSkinNames(child, names);
				}
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int index = 0; index < array.length(); index++) {
				addSkinNames(array.opt(index), names);
			}
		}
	}

	/**
	 * Blocking requests for the raw files of the application package ({api}app/{path})
	 */
	private static class PackageRequest extends RequestTask {

		private static final String APP_FOLDER = "app/";

		PackageRequest(Context context) {
			super(context);
		}

		private String getUrl(String path) {
			return getApiUrl(context) + (path.startsWith(APP_FOLDER) ? path : APP_FOLDER + path);
		}

		/**
		 * @return the text of the document, null on failure
		 */
		String getDocument(String path) {
			// doInBackground is called directly on the caller's thread, so this blocks.
			return doInBackground(new HttpGet(getUrl(path)));
		}

		/**
		 * @return <code>true</code> if the file is written
		 */
		boolean download(String path, File file) {
			try {
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(getUrl(path)));
				// The body is read before the status check, so the entity is consumed even on a
				// non-200 answer.
				byte[] bytes = EntityUtils.toByteArray(response.getEntity());
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return false;
				}
				// The parent is never null here, because cacheSkins always builds the file under
				// the cache directory; mkdirs creates subfolders such as skins/.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(bytes);
				out.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				// A network or write failure returns false, so no MEDIA broadcast is sent for this
				// name.
				return false;
			}
		}
	}

}
