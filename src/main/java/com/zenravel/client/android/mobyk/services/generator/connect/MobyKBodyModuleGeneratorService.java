/*
 * Bound service that exposes the server-backed module loader as a BodyModuleGeneratorInterface.
 * Each getBodyModule call fetches the module document over HTTP. The facade arrives later by
 * broadcast, not as a return value, and the service counts as in activity until it does.
 */
package com.zenravel.client.android.mobyk.services.generator.connect;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.services.generator.api.BodyModuleGeneratorInterface;

/**
 * Generates the body modules from the application package of the server (app/modules/{moduleId}.txt).
 */
public class MobyKBodyModuleGeneratorService extends MobyKModuleGeneratorService implements BodyModuleGeneratorInterface {

	// Binder given to clients
	private final IBinder mBinder = new MobyKBodyModuleGeneratorServiceBinder();

	/**
	 * Class used for the client Binder. The service always runs in the same process as its
	 * clients.
	 */
	public class MobyKBodyModuleGeneratorServiceBinder extends Binder {
		public BodyModuleGeneratorInterface getService() {
			return MobyKBodyModuleGeneratorService.this;
		}
	}

	public MobyKBodyModuleGeneratorService() {
		// false makes loadModule request the document from the server instead of reading the
		// assets.
		super(false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void getBodyModule(String moduleId) {
		// The module id becomes the document name, so moduleId x requests app/modules/x.txt.
		loadModule(AppCommand.BODY_MODULE_FACADE, moduleId);
	}

}
