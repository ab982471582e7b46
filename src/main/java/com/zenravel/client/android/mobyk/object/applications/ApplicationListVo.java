package com.zenravel.client.android.mobyk.object.applications;

import org.json.JSONArray;

/**
 * Applications a user has joined, as listed by the server.
 */
public class ApplicationListVo {

	/** Documents of the applications */
	private JSONArray applications;

	public ApplicationListVo(JSONArray applications) {
		this.applications = applications;
	}

	public JSONArray getApplications() {
		return applications;
	}
}
