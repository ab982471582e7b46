/*
 * Posts to Facebook through SocialNetworks.post under the network name "facebook", either a
 * message with a link or a message with a media of the cache. The constructor stores nothing, and
 * each post is one direct call with no state kept between posts.
 */
package com.zenravel.client.android.mobyk.services.social.facebook;

import socialnetwork.SocialNetworks;

/**
 * Connection to Facebook. Facebook is not rebuilt here: the posts go to the social network
 * stand-in (socialnetwork.SocialNetworks), which needs neither the key nor the permissions.
 */
public class FacebookConnector {

	/** Name of the network for the posts */
	private static final String NETWORK = "facebook";

	/**
	 * The key, the activity and the permissions serve the sign-in, which the social network stand-in
	 * does not need
	 */
	public FacebookConnector(String apiKey, FacebookActivity activity, String[] permissions) {
	}

	/**
	 * Post a message with a link on the wall
	 * @param	message
	 * @param	link
	 */
	public void postMessageOnWall(String message, String link) {
		// The link goes in the third argument and no media in the fourth; postMediaOnWall swaps
		// them.
		SocialNetworks.post(NETWORK, message, link, null);
	}

	/**
	 * Post a message with a media of the cache on the wall
	 * @param	message
	 * @param	mediaName	Name of the media in the cache
	 */
	public void postMediaOnWall(String message, String mediaName) {
		SocialNetworks.post(NETWORK, message, null, mediaName);
	}
}
