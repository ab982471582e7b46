/*
 * Sends one batch of tracking data to the stats method of the API and relays the outcome to the
 * delegate under TRACKING_COLLECT_METHOD. The ids travel in the query string and the payload in a
 * JSON body. Success and error arrive only after MobyApiRequestTask has checked the JSON answer.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Posts the tracking data (user, session, actions) to the stats of the application.
 */
public class CollectTrackingRequestTask extends MobyApiRequestTask {

	public CollectTrackingRequestTask(Context context) {
		super(context);
	}

	/**
	 * @param appId Id of the application
	 * @param userId Tracking id of the user
	 * @param sessionUid Uid of the actual session
	 * @param payload JSON with "user", "session" and "actions"
	 */
	public void track(int appId, String userId, String sessionUid, JSONObject payload) {
		// userId and sessionUid are concatenated without URL encoding, so they must hold only
		// URL-safe characters, such as a UUID.
		String urlRequest = getApiUrl(context) + TRACKING_COLLECT_METHOD + "?appId=" + appId + "&userId=" + userId
				+ "&sessionUid=" + sessionUid;

		HttpPost request = new HttpPost(urlRequest);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Token", MobyKActivity.currentTokenAuth);
		// The payload is serialized here, so later changes to the JSONObject are not sent.
		request.setEntity(new StringEntity(payload.toString(), "UTF-8"));
		execute(request);
	}

	@Override
	protected void makeSuccess(Object result) {
		super.makeSuccess(result);
		// The delegate is optional; without one, the result is dropped after the base handling.
		if (delegate != null) {
			delegate.receiveResult(TRACKING_COLLECT_METHOD, result);
		}
	}

	@Override
	protected void makeError(RequestTaskErrorType error) {
		super.makeError(error);
		if (delegate != null) {
			delegate.receiveError(TRACKING_COLLECT_METHOD, error);
		}
	}

}
