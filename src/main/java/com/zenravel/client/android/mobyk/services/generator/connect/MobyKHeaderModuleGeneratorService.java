/*
 * Bound service that exposes the server-backed module loader as a HeaderModuleGeneratorInterface.
 * getHeaderModule always requests the fixed document named header. The facade comes back
 * asynchronously as a HEADER_MODULE_FACADE broadcast once the download ends, and no activity flag
 * is set for it.
 */
package com.zenravel.client.android.mobyk.services.generator.connect;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.services.generator.api.HeaderModuleGeneratorInterface;

/**
 * Generates the header module from the application package of the server (app/modules/header.txt).
 */
public class MobyKHeaderModuleGeneratorService extends MobyKModuleGeneratorService implements HeaderModuleGeneratorInterface {

	// Binder given to clients
	private final IBinder mBinder = new MobyKHeaderModuleGeneratorServiceBinder();

	/**
	 * Class used for the client Binder. The service always runs in the same process as its
	 * clients.
	 */
	public class MobyKHeaderModuleGeneratorServiceBinder extends Binder {
		public HeaderModuleGeneratorInterface getService() {
			return MobyKHeaderModuleGeneratorService.this;
		}
	}

	public MobyKHeaderModuleGeneratorService() {
		// false makes loadModule request the document from the server instead of reading the
		// assets.
		super(false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void getHeaderModule() {
		// The fixed name header gives the path app/modules/header.txt.
		loadModule(AppCommand.HEADER_MODULE_FACADE, "header");
	}

}
