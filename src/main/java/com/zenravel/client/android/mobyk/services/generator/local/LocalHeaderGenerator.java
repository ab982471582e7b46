/*
 * Bound service that exposes the asset-backed module loader as a HeaderModuleGeneratorInterface.
 * getHeaderModule reads the fixed header document from the application's own assets and broadcasts
 * HEADER_MODULE_FACADE synchronously before it returns. No network request is made, and no skins
 * are cached on this path.
 */
package com.zenravel.client.android.mobyk.services.generator.local;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.services.generator.api.HeaderModuleGeneratorInterface;
import com.zenravel.client.android.mobyk.services.generator.connect.MobyKModuleGeneratorService;

/**
 * Generates the header module from the local application package (assets app/modules/header.txt).
 */
public class LocalHeaderGenerator extends MobyKModuleGeneratorService implements HeaderModuleGeneratorInterface {

	// Binder given to clients
	private final IBinder mBinder = new LocalHeaderGeneratorServiceBinder();

	/**
	 * Class used for the client Binder. The service always runs in the same process as its
	 * clients.
	 */
	public class LocalHeaderGeneratorServiceBinder extends Binder {
		public HeaderModuleGeneratorInterface getService() {
			return LocalHeaderGenerator.this;
		}
	}

	public LocalHeaderGenerator() {
		// true makes loadModule read the assets through ApplicationUtils instead of calling the
		// server.
		super(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void getHeaderModule() {
		// The fixed name header reads the asset app/modules/header.txt.
		loadModule(AppCommand.HEADER_MODULE_FACADE, "header");
	}

}
