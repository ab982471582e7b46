/*
 * Bound service that, as soon as it is created, posts one request for the referentials of the
 * current application and keeps the parsed list for lookups by id. onCreate starts the request
 * with the application id and auth token held statically by MobyKActivity, so both must be set
 * before the service starts. The answer reaches makeSuccess through onPostExecute, where the list
 * is stored and broadcast under AppCommand.REFERENTIEL. Until then, or after a failure,
 * getReferentiel returns null, and onDestroy cancels the task.
 */
package com.zenravel.client.android.mobyk.services.referentiels;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielListVo;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Bound service that loads the referentials of the application when it is created and
 * broadcasts them (AppCommand.REFERENTIEL) once loaded.
 */
public class ReferentielsService extends Service {
	private static final String TAG = "com.zenravel.client.android.mobyk.services.referentiels.ReferentielsService";

	private ReferentielListVo referentiels;

	private ReferentielsRequestTask task;

	// Binder given to clients
	private final IBinder mBinder = new ReferentielsServiceBinder();

	/**
	 * Class used for the client Binder. The service always runs in the same process as its
	 * clients.
	 */
	public class ReferentielsServiceBinder extends Binder {
		public ReferentielsService getService() {
			return ReferentielsService.this;
		}
	}

	/**
	 * Loads form/listAll of the application into the referential list
	 */
	private class ReferentielsRequestTask extends MobyApiRequestTask {

		ReferentielsRequestTask() {
			super(ReferentielsService.this);
		}

		void load(int appId) {
			// The query string is built by hand; appId is an int, so it needs no encoding, e.g.
			// appId 12 gives "?appId=12".
			HttpPost request = new HttpPost(getApiUrl(context) + REFERENTIELS_METHOD + "?appId=" + appId);
			request.setHeader("Accept", "application/json");
			request.setHeader("Token", MobyKActivity.currentTokenAuth);
			execute(request);
		}

		@Override
		protected void makeSuccess(Object result) {
			super.makeSuccess(result);
			// The cast holds because MobyApiRequestTask only calls makeSuccess with the parsed
			// JSONObject answer; each success replaces the previous list.
			referentiels = new ReferentielListVo((JSONObject) result);
			BroadcastUtils.doBroadcastParcelables(ReferentielsService.this, AppCommand.REFERENTIEL,
					new Parcelable[] { referentiels });
		}

		@Override
		protected void makeError(RequestTaskErrorType type) {
			super.makeError(type);
			// On failure the list stays null, so getReferentiel keeps returning null; this service
			// does not retry the load.
			Log.e(TAG, "Referentiels not loaded: " + type);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		task = new ReferentielsRequestTask();
		task.load(MobyKActivity.currentApplicationId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// An AsyncTask cancelled this way runs onCancelled instead of onPostExecute, so no
		// broadcast comes from a destroyed service.
		task.cancel(true);
		super.onDestroy();
	}

	/**
	 * @param id Id of the referential
	 * @return the referential with this id, null if unknown or not loaded yet
	 */
	public ReferentielVo getReferentiel(int id) {
		return referentiels != null ? referentiels.getReferentiel(id) : null;
	}

}
