/*
 * Stand-in for the Facebook and Twitter networks: the posts the application sends to them are only
 * kept in memory, so a test or a user can see what would have been published.
 */
package socialnetwork;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworks {

	/** Posts sent, each {network, message, link, mediaPath} */
	private static final List<String[]> posts = new ArrayList<String[]>();

	/**
	 * Publish a post on a network
	 * @param	network		"facebook" or "twitter"
	 * @param	message		Text of the post
	 * @param	link		Link shared, may be null
	 * @param	mediaPath	Media shared, may be null
	 */
	public static synchronized void post(String network, String message, String link, String mediaPath) {
		posts.add(new String[] { network, message, link, mediaPath });
	}

	/**
	 * @return	A copy of the posts sent, oldest first
	 */
	public static synchronized List<String[]> getPosts() {
		return new ArrayList<String[]>(posts);
	}

	/**
	 * Forget the posts sent
	 */
	public static synchronized void clear() {
		posts.clear();
	}
}
