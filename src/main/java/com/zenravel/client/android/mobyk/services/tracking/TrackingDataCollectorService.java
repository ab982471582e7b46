/*
 * Service that collects tracking actions sent as ACTION_TRACKING broadcasts, stamps each with
 * position, session uid and action number, stores it, and uploads pending user, session and action
 * data. onCreate loads the three tracking managers, starts the geo manager and registers the
 * receiver, and onDestroy undoes both. Each received action calls scheduleActionTracker, which
 * builds one JSON payload and starts a request only when at least one manager has data waiting.
 * receiveResult then clears the waiting flag on each manager that still has it set.
 */
package com.zenravel.client.android.mobyk.services.tracking;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;
import com.zenravel.client.android.mobyk.object.tracking.TrackingActionVo;
import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.client.android.mobyk.services.requestManager.CollectTrackingRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;

import org.json.JSONObject;

public class TrackingDataCollectorService extends Service implements RequestTaskDelegate {
	private static final String TAG = "com.zenravel.client.android.mobyk.services.tracking.TrackingDataCollectorService";

	public final static String ACTION_EXTRA = "action";
	/**
	 * Senders must use this exact constant, because the action string carries a generated key
	 * prefix and the receiver filter matches only this value.
	 */
	public static final String ACTION_TRACKING = (MobyKBroadcastReceiver.generateUniqueKey())+"track.intent.action.tracking.action";  

	GeoPositionManager geo;
	SessionTrackingManager sessionTracking;
	UserTrackingManager userTracking;
	ActionTrackingManager actionTracking;
	CollectTrackingRequestTask trackingRequest;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		userTracking = UserTrackingManager.getUserTracking(this);
		sessionTracking = SessionTrackingManager.getSessionTracking(this);
		actionTracking = ActionTrackingManager
				.getActionsTrackingManager(this);
		geo = new GeoPositionManager(this);
		geo.start();

		actionBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				TrackingActionVo action = intent
						.getParcelableExtra(ACTION_EXTRA);
				receiveAction(action);
			}

		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_TRACKING);
		this.registerReceiver(actionBroadcastReceiver, intentFilter);

	}

	BroadcastReceiver actionBroadcastReceiver;

	@Override
	public void onDestroy() {

		geo.stop();
		this.unregisterReceiver(actionBroadcastReceiver);
		super.onDestroy();
	}

	private void receiveAction(TrackingActionVo action) {
		action.setPosition(geo.getActualLocation());
		action.setSessionUid(sessionTracking.getActualSessionUid());
		// The action number comes from the session counter, so actions are numbered in arrival
		// order within a session; the snapshot is taken after the push so the saved session
		// reflects the new count.
		action.setNumberAction(sessionTracking.incrementActionNumber());
		actionTracking.pushAction(action);
		sessionTracking.takeSessionSnapshot();

		scheduleActionTracker();
	}

	private void scheduleActionTracker() {
		boolean send = false;

		JSONObject jsonToSend = new JSONObject();

		{
			try {
				if (userTracking.trackerIsWaitingToSend()) {
					Log.d(TAG,"Wait To Send User");
					send = true;
					// A waiting user gets the full object with updateUser true; otherwise the
					// short object with updateUser false is sent, so the user block is in every
					// payload unless an exception occurs.
					jsonToSend.put("user", userTracking.getObjet());
				}
				else {
					jsonToSend.put("user", userTracking.getShortObject());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		{
			try {
				if (sessionTracking.trackerIsWaitingToSend()) {
					Log.d(TAG,"Wait To Send Session");
					send = true;
					jsonToSend.put("session", sessionTracking.getObjet());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		{
			try {
				if (actionTracking.trackerIsWaitingToSend()) {
					Log.d(TAG,"Wait To Send Action");
					send = true;
					jsonToSend.put("actions", actionTracking.getObjet());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Example: if only the session is waiting, send is true and the payload holds a short user
		// block and the session, with no actions key.
		if (send) {

			if (trackingRequest != null) {
				// An earlier request that is still running is cancelled and its delegate cleared,
				// so its late result cannot reach receiveResult.
				trackingRequest.cancel(true);
				trackingRequest.delegate = null;
				trackingRequest = null;
			}

			trackingRequest = new CollectTrackingRequestTask(this);
			trackingRequest.delegate = this;

			trackingRequest.track(MobyKActivity.currentApplicationId, userTracking.getUserId(),
					sessionTracking.getActualSessionUid(), jsonToSend);

		}
	}

	@Override
	public void receiveResult(String method, Object result) {

		// The method name and result are ignored; the flags are cleared based on what is waiting
		// at the moment the reply arrives.
		if (userTracking.trackerIsWaitingToSend())
			userTracking.trackerReceiveSucess();
		if (sessionTracking.trackerIsWaitingToSend())
			sessionTracking.trackerReceiveSucess();
		if (actionTracking.trackerIsWaitingToSend())
			actionTracking.trackerReceiveSucess();
		
	}

	/**
	 * Errors leave every waiting flag set, so the same data is built into the payload again on the
	 * next received action.
	 */
	@Override
	public void receiveError(String method, RequestTask.RequestTaskErrorType error) {

	}

}
