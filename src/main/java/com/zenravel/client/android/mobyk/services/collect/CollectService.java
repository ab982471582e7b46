/*
 * Android bound service holding one CollectFormManager, created in onCreate and handed to clients
 * through the binder. uploadMedia sends a bitmap to the server and routes the answer to that same
 * manager, so the manager sees both the form state and the uploaded media uids.
 */
package com.zenravel.client.android.mobyk.services.collect;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.requestManager.CollectMediaRequestTask;

/**
 * Bound service that collects the user's forms and medias through its CollectFormManager.
 */
public class CollectService extends Service {

	/**
	 * Null until onCreate runs; clients reach it through getService().getFormManager().
	 */
	private CollectFormManager formManager;

	// Binder given to clients
	private final IBinder mBinder = new CollectServiceBinder();

	/**
	 * Class used for the client Binder. The service always runs in the same process as its
	 * clients.
	 */
	public class CollectServiceBinder extends Binder {
		public CollectService getService() {
			return CollectService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		formManager = new CollectFormManager(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public CollectFormManager getFormManager() {
		return formManager;
	}

	/**
	 * Upload a picture of the user; the form manager receives its media uid
	 * @param bmp Picture to upload
	 */
	public void uploadMedia(Bitmap bmp) {
		CollectMediaRequestTask task = new CollectMediaRequestTask(this);
		// The delegate is set before collectMedia starts the request, so the answer finds the form
		// manager.
		task.delegate = formManager;
		task.collectMedia(MobyKActivity.currentApplicationId, bmp);
	}

}
