// Stand-in for android.net.http.AndroidHttpClient (removed from android.jar at API 23): hands each
// request on to the Apache DefaultHttpClient (the one RequestTask uses; HttpClients.custom() fails
// where the host's own org.apache.http classes come first) with the given user agent.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTP client made with a user agent, used for one or more requests then closed.
 */
public final class AndroidHttpClient {

	/** The Apache client doing the work */
	private final DefaultHttpClient client;

	private AndroidHttpClient(DefaultHttpClient client) {
		this.client = client;
	}

	/**
	 * @param userAgent User-Agent header sent with every request
	 * @return a new client, to be closed after use
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		// Plain DefaultHttpClient defaults: unlike Android's newInstance, there are no 60-second
		// timeouts, redirects are followed, and no thread check is made.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return new AndroidHttpClient(client);
	}

	/**
	 * Executes the request and returns its response (the entity stays open until consumed).
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/**
	 * Releases the connections of this client.
	 */
	public void close() {
		client.getConnectionManager().shutdown();
	}
}
