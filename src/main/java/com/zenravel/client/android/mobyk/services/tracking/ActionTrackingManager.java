/*
 * Queue of tracked actions, kept in a JSON object under "actions" and written to a file after
 * every change, so queued actions survive restarts. getActionsTrackingManager loads the file if it
 * exists. pushAction adds and saves; trackerReceiveSucess empties and saves once the server has
 * the batch. getObjet returns the stored array itself, not a copy.
 */
package com.zenravel.client.android.mobyk.services.tracking;

import android.content.Context;

import com.zenravel.client.android.mobyk.object.tracking.TrackingActionVo;
import com.zenravel.client.android.mobyk.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persisted queue of the tracked actions not sent yet. The queue survives restarts through the
 * saved file and is emptied once the server has received it.
 */
public class ActionTrackingManager {

	public static String ACTIONS_FILE_NAME = "actions_gnikcart";

	private static final String actionsField = "actions";

	JSONObject actionsTracking;

	Context context;

	private ActionTrackingManager(Context context, JSONObject object) {
		this.context = context;
		// A null object, as when no file exists, starts empty. An object without an actions array,
		// e.g. {}, gets an empty one, so getObjet then never returns null.
		actionsTracking = object != null ? object : new JSONObject();
		if (actionsTracking.optJSONArray(actionsField) == null) {
			clear();
		}
	}

	private void clear() {
		try {
			actionsTracking.put(actionsField, new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void save() {
		FileUtils.saveJsonInFile(context, ACTIONS_FILE_NAME, actionsTracking);
	}

	public static ActionTrackingManager getActionsTrackingManager(Context context) {
		JSONObject saved = null;
		if (FileUtils.fileExistMainDir(context, ACTIONS_FILE_NAME)) {
			saved = FileUtils.loadJSONInFile(context, ACTIONS_FILE_NAME);
		}
		return new ActionTrackingManager(context, saved);
	}

	/**
	 * Queue the action and save the queue
	 */
	public void pushAction(TrackingActionVo action) {
		// Appends to the stored array in place, which is why save runs right after: the file then
		// holds the new action.
		getObjet().put(action.getJSON());
		save();
	}

	public boolean trackerIsWaitingToSend() {
		return getObjet().length() > 0;
	}

	/**
	 * @return the queued actions
	 */
	public JSONArray getObjet() {
		return actionsTracking.optJSONArray(actionsField);
	}

	/**
	 * The queued actions are received: empty the queue
	 */
	public void trackerReceiveSucess() {
		// Replaces the array with a new empty one, so an array taken earlier through getObjet no
		// longer belongs to the queue.
		clear();
		save();
	}

}
