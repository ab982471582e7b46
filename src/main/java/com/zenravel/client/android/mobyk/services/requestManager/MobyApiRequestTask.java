/*
 * Interprets each raw answer of the MobyK API before subclasses see it. onPostExecute parses the
 * string from the background request and routes it to exactly one of makeSuccess or makeError.
 * Subclasses override those two to read the JSONObject or to forward the error.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request task for the MobyK API: every answer is one JSON object whose "result" tells if the call
 * succeeded. The answer is read on the main thread and reported once, by makeSuccess with the
 * whole object or by makeError.
 */
public class MobyApiRequestTask extends RequestTask {

	public MobyApiRequestTask(Context context) {
		super(context);
	}

	/**
	 * No body: CONNEXION_ERROR. Not a JSON object: PARSE_ERROR. "result" false: FALSE_RESULT_ERROR.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			makeError(RequestTaskErrorType.CONNEXION_ERROR);
			return;
		}
		JSONObject answer;
		try {
			answer = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			makeError(RequestTaskErrorType.PARSE_ERROR);
			return;
		}
		// A missing "result" counts as success: {"data":1} goes to makeSuccess, and
		// {"result":false} goes to FALSE_RESULT_ERROR.
		if (answer.optBoolean("result", true)) {
			makeSuccess(answer);
		} else {
			makeError(RequestTaskErrorType.FALSE_RESULT_ERROR);
		}
	}

}
