/*
 * Shared loader for the header, footer and body modules. loadModule builds the path
 * app/modules/{name}.txt and reads it either from the assets at once or through an asynchronous
 * ModuleRequestTask. Both paths end in broadcastModule, which parses the JSON into the facade
 * matching the command and broadcasts it. For body modules the activity flag is turned on when
 * loading starts and off when broadcastModule finishes, whatever the outcome. The constructor flag
 * of each subclass fixes the choice between assets and server.
 */
package com.zenravel.client.android.mobyk.services.generator.connect;

import android.os.Parcelable;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.modules.FooterModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.HeaderModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.ModuleFacade;
import com.zenravel.client.android.mobyk.services.mobydwarf.MBKMobydwarfIntentService;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the header, footer and body generators: reads the module document app/modules/{name}.txt
 * from the local package (assets) or from the server, builds its facade and broadcasts it.
 */
public abstract class MobyKModuleGeneratorService extends MobyKGeneratorService {
	private static final String TAG = "MobyKModuleGeneratorService";

	/**
	 * <code>true</code> : documents are read in the assets, <code>false</code> : on the server
	 */
	private final boolean localPackage;

	protected MobyKModuleGeneratorService(boolean localPackage) {
		this.localPackage = localPackage;
	}

	/**
	 * Load the module document and broadcast its facade with the command. The service is in
	 * activity while a body is loaded.
	 * @param command HEADER_MODULE_FACADE, FOOTER_MODULE_FACADE or BODY_MODULE_FACADE
	 * @param name Name of the module document (header, footer or the module id)
	 */
	protected void loadModule(AppCommand command, String name) {
		// For example, the name header gives app/modules/header.txt.
		String path = "app/modules/" + name + ".txt";
		if (command == AppCommand.BODY_MODULE_FACADE) {
			// The flag is turned on before the read, and only broadcastModule turns it off, so a
			// body load stays in activity for the whole network wait.
			setActivityToOn();
		}
		if (localPackage) {
			// In local mode the read and the broadcast both happen synchronously on the calling
			// thread.
			broadcastModule(command, ApplicationUtils.getContentOfFile(this, path));
		} else {
			// This returns at once; the broadcast happens in onPostExecute when the download ends.
			new ModuleRequestTask(command).load(path);
		}
	}

	/**
	 * Build the facade of the module document and broadcast it
	 * @param command HEADER_MODULE_FACADE, FOOTER_MODULE_FACADE or BODY_MODULE_FACADE
	 * @param document JSON text of the module, null when it could not be read
	 */
	protected void broadcastModule(AppCommand command, String document) {
		// The facade stays null when the document is null or not valid JSON, or when createBody
		// returns null. Nothing is broadcast then, and only an error is logged.
		Parcelable facade = null;
		if (document != null) {
			try {
				JSONObject json = new JSONObject(document);
				if (command == AppCommand.HEADER_MODULE_FACADE) {
					facade = new HeaderModuleFacade(json);
				} else if (command == AppCommand.FOOTER_MODULE_FACADE) {
					facade = new FooterModuleFacade(json);
				} else {
					// Any command other than header or footer is built as a body.
					facade = ModuleFacade.createBody(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (facade != null) {
			doBroadcast(command, new Parcelable[] { facade });
		} else {
			Log.e(TAG, "Module not readable for " + command);
		}
		if (command == AppCommand.BODY_MODULE_FACADE) {
			// This runs after a broadcast and after a failure alike, so every body load ends with
			// the activity flag off.
			setActivityToOff();
		}
	}

	/**
	 * Get a module document from the server; its skins are cached before the facade is broadcast
	 */
	private class ModuleRequestTask extends RequestTask {

		private final AppCommand command;

		ModuleRequestTask(AppCommand command) {
			super(MobyKModuleGeneratorService.this);
			this.command = command;
		}

		void load(String path) {
			execute(new HttpGet(getApiUrl(context) + path));
		}

		@Override
		protected String doInBackground(HttpUriRequest... uri) {
			// Skins are downloaded here on the worker thread because cacheSkins blocks; cacheSkins
			// ignores a null document.
			String document = super.doInBackground(uri);
			MBKMobydwarfIntentService.cacheSkins(context, document);
			return document;
		}

		@Override
		protected void onPostExecute(String document) {
			super.onPostExecute(document);
			// This runs after super's post handling. A download that yields null reaches
			// broadcastModule, which logs the failure and, for a body, clears the activity flag.
			broadcastModule(command, document);
		}
	}

}
