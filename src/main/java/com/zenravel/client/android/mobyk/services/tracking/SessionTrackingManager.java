/*
 * Session record for the stats, held as a JSON object and saved to a file. getSessionTracking
 * always creates a new session and saves it, never reading an earlier file. A new session has a
 * random uid, start and last dates set to now, zero actions and the waiting flag on.
 * takeSessionSnapshot re-dates and flags the session, and trackerReceiveSucess clears the flag.
 * getObjet and getShortObject hand out copies without the flag.
 */
package com.zenravel.client.android.mobyk.services.tracking;

import android.content.Context;

import com.zenravel.client.android.mobyk.utils.FileUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persisted session record. A new session starts each time the tracking service is created; each
 * tracked action counts in it and marks it to be sent again.
 */
public class SessionTrackingManager implements ObjectTrackingInterface {

	public static String SESSION_FILE_NAME = "session_gnikcart";

	private static final String sessionIdField = "@uid";
	private static final String startDateField = "startDate";
	private static final String lastDateField = "lastDate";
	private static final String numberActionsField = "numberActions";

	private static final String waitingToSendField = "waitingToSend";

	JSONObject sessionTracking;

	Context context;

	private SessionTrackingManager(Context context) {
		this.context = context;
		sessionTracking = new JSONObject();
		long now = System.currentTimeMillis();
		try {
			sessionTracking.put(sessionIdField, UUID.randomUUID().toString());
			sessionTracking.put(startDateField, now);
			sessionTracking.put(lastDateField, now);
			sessionTracking.put(numberActionsField, 0);
			// New sessions start flagged, so trackerIsWaitingToSend is true before any action.
			sessionTracking.put(waitingToSendField, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void putValue(String key, Object value) {
		try {
			sessionTracking.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void save() {
		FileUtils.saveJsonInFile(context, SESSION_FILE_NAME, sessionTracking);
	}

	/**
	 * Start a new session and save it
	 */
	public static SessionTrackingManager getSessionTracking(Context context) {
		SessionTrackingManager session = new SessionTrackingManager(context);
		session.save();
		return session;
	}

	public String getActualSessionUid() {
		// Returns null only if the uid could not be stored.
		return sessionTracking.optString(sessionIdField, null);
	}

	/**
	 * @return the number of the new action in the session
	 */
	public int incrementActionNumber() {
		// optInt gives 0 when the field is missing, so numbering starts at 1; after two actions
		// the next call stores and returns 3. It does not save; takeSessionSnapshot writes the
		// count to the file.
		int number = sessionTracking.optInt(numberActionsField) + 1;
		putValue(numberActionsField, number);
		return number;
	}

	/**
	 * Date the session at now and mark it to be sent
	 */
	public void takeSessionSnapshot() {
		putValue(lastDateField, System.currentTimeMillis());
		putValue(waitingToSendField, true);
		save();
	}

	@Override
	public boolean trackerIsWaitingToSend() {
		return sessionTracking.optBoolean(waitingToSendField);
	}

	@Override
	public JSONObject getObjet() {
		// waitingToSend never reaches the payload.
		return copy(new String[] { sessionIdField, startDateField, lastDateField, numberActionsField });
	}

	@Override
	public JSONObject getShortObject() {
		return copy(new String[] { sessionIdField });
	}

	private JSONObject copy(String[] options) {
		JSONObject object = null;
		try {
			// The JSONObject(JSONObject, String[]) constructor copies only the named keys that
			// exist, so the result is a new object and later changes to the session do not alter
			// it.
			object = new JSONObject(sessionTracking, options);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public void trackerReceiveSucess() {
		// Only the flag changes; the count and dates stay, so the next snapshot sends the running
		// totals again.
		putValue(waitingToSendField, false);
		save();
	}

}
