package com.zenravel.client.android.mobyk.services.tracking;

import org.json.JSONObject;

/**
 * A tracked record that is sent to the stats when it has changed.
 */
public interface ObjectTrackingInterface {

	/**
	 * @return <code>true</code> if the record has changes not sent yet
	 */
	boolean trackerIsWaitingToSend();

	/**
	 * @return the full record to send
	 */
	JSONObject getObjet();

	/**
	 * @return the record without its changes (sent when nothing changed)
	 */
	JSONObject getShortObject();

	/**
	 * Called when the server has received the record
	 */
	void trackerReceiveSucess();

}
