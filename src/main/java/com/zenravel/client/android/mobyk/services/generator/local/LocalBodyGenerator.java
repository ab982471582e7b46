/*
 * Bound service that exposes the asset-backed module loader as a BodyModuleGeneratorInterface.
 * getBodyModule reads the document from the application's own assets and broadcasts the facade
 * before it returns, with no network request. The activity flag is therefore on only for the
 * duration of that call.
 */
package com.zenravel.client.android.mobyk.services.generator.local;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.services.generator.api.BodyModuleGeneratorInterface;
import com.zenravel.client.android.mobyk.services.generator.connect.MobyKModuleGeneratorService;

/**
 * Generates the body modules from the local application package (assets app/modules/{moduleId}.txt).
 */
public class LocalBodyGenerator extends MobyKModuleGeneratorService implements BodyModuleGeneratorInterface {

	// Binder given to clients
	private final IBinder mBinder = new LocalBodyGeneratorServiceBinder();

	/**
	 * Class used for the client Binder. The service always runs in the same process as its
	 * clients.
	 */
	public class LocalBodyGeneratorServiceBinder extends Binder {
		public BodyModuleGeneratorInterface getService() {
			return LocalBodyGenerator.this;
		}
	}

	public LocalBodyGenerator() {
		// true makes loadModule read the assets through ApplicationUtils instead of calling the
		// server.
		super(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void getBodyModule(String moduleId) {
		// The module id becomes the asset name, so moduleId home reads app/modules/home.txt.
		loadModule(AppCommand.BODY_MODULE_FACADE, moduleId);
	}

}
