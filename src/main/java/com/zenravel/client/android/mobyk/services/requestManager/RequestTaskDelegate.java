package com.zenravel.client.android.mobyk.services.requestManager;

/**
 * Receives the outcome of a RequestTask, on the main thread.
 */
public interface RequestTaskDelegate {

	/**
	 * @param method API method of the request
	 * @param result Result of the request (depends on the method)
	 */
	void receiveResult(String method, Object result);

	/**
	 * @param method API method of the request
	 * @param error Type of the error
	 */
	void receiveError(String method, RequestTask.RequestTaskErrorType error);

}
