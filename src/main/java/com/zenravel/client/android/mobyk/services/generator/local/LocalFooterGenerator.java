/*
 * Bound service that exposes the asset-backed module loader as a FooterModuleGeneratorInterface.
 * getFooterModule reads the fixed footer document from the application's own assets and broadcasts
 * FOOTER_MODULE_FACADE synchronously before it returns. No network request is made, and no skins
 * are cached on this path.
 */
package com.zenravel.client.android.mobyk.services.generator.local;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.services.generator.api.FooterModuleGeneratorInterface;
import com.zenravel.client.android.mobyk.services.generator.connect.MobyKModuleGeneratorService;

/**
 * Generates the footer module from the local application package (assets app/modules/footer.txt).
 */
public class LocalFooterGenerator extends MobyKModuleGeneratorService implements FooterModuleGeneratorInterface {

	// Binder given to clients
	private final IBinder mBinder = new LocalFooterGeneratorServiceBinder();

	/**
	 * Class used for the client Binder. The service always runs in the same process as its
	 * clients.
	 */
	public class LocalFooterGeneratorServiceBinder extends Binder {
		public FooterModuleGeneratorInterface getService() {
			return LocalFooterGenerator.this;
		}
	}

	public LocalFooterGenerator() {
		// true makes loadModule read the assets through ApplicationUtils instead of calling the
		// server.
		super(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void getFooterModule() {
		// The fixed name footer reads the asset app/modules/footer.txt.
		loadModule(AppCommand.FOOTER_MODULE_FACADE, "footer");
	}

}
