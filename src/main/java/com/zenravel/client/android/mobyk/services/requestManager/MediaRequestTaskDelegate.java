package com.zenravel.client.android.mobyk.services.requestManager;

import android.graphics.Bitmap;

/**
 * Receives the outcome of a MediaRequestTask, on the main thread.
 */
public interface MediaRequestTaskDelegate {

	/**
	 * @param url Url of the media
	 * @param bitmap Downloaded image
	 */
	void receiveResult(String url, Bitmap bitmap);

	/**
	 * @param url Url of the media that could not be loaded
	 */
	void receiveError(String url);

}
