/*
 * Bound service that exposes the server-backed module loader as a FooterModuleGeneratorInterface.
 * getFooterModule always requests the fixed document named footer. The facade comes back
 * asynchronously as a FOOTER_MODULE_FACADE broadcast once the download ends, and no activity flag
 * is set for it.
 */
package com.zenravel.client.android.mobyk.services.generator.connect;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.services.generator.api.FooterModuleGeneratorInterface;

/**
 * Generates the footer module from the application package of the server (app/modules/footer.txt).
 */
public class MobyKFooterModuleGeneratorService extends MobyKModuleGeneratorService implements FooterModuleGeneratorInterface {

	// Binder given to clients
	private final IBinder mBinder = new MBKComponentGeneratorServiceBinder();

	/**
	 * Class used for the client Binder. The service always runs in the same process as its
	 * clients.
	 */
	public class MBKComponentGeneratorServiceBinder extends Binder {
		public FooterModuleGeneratorInterface getService() {
			return MobyKFooterModuleGeneratorService.this;
		}
	}

	public MobyKFooterModuleGeneratorService() {
		// false makes loadModule request the document from the server instead of reading the
		// assets.
		super(false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void getFooterModule() {
		// The fixed name footer gives the path app/modules/footer.txt.
		loadModule(AppCommand.FOOTER_MODULE_FACADE, "footer");
	}

}
