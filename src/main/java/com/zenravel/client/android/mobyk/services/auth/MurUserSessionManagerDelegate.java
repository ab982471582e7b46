package com.zenravel.client.android.mobyk.services.auth;

/**
 * Told by the session manager when the push registration id (ssid) must be linked to the
 * profile of the user or unlinked from it.
 */
public interface MurUserSessionManagerDelegate {

	/**
	 * A user has logged in while a push registration id exists
	 * @param ssid	the push registration id
	 */
	void ssidIdUpdated(String ssid);

	/**
	 * The user is about to log out while a push registration id exists
	 * @param ssid	the push registration id
	 */
	void ssidWillBeRemoved(String ssid);
}
