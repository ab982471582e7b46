package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.os.AsyncTask;

import com.zenravel.client.android.mobyk.enums.ServerType;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Request task to manage request from WS
 * @see AsyncTask
 * 
 */
public class RequestTask extends AsyncTask<HttpUriRequest, String, String> {

	private static final String TAG = "com.zenravel.client.android.mobyk.services.RequestTask";

	public static final String UNKNOW_METHOD = "unknow";
	
	/**
	 * Paths are appended straight after the getApiUrl base with no separator, so each configured
	 * base URL must end with a slash.
	 */
	public static final String SNAPSHOT_METHOD = "version/snapshot/list";
	
	
	public static final String REFERENTIELS_METHOD = "form/listAll";
	
    public static final String AUTOCOMPLETE_METHOD = "search/autocomplete";
    
    public static final String MOBYT_METHOD = "search/execute";
    
    public static final String REPORT_BUG_METHOD = "contact/incident";
    
	public static final String AUTHENTICATE_METHOD = "authentificate/login";
	

	public static final String MUR_USER_REGISTER_METHOD = "mur/client/register";
	
	public static final String MUR_UPDATE_PROFILE_METHOD = "mur/client/updateProfile";
	
	public static final String MUR_FORGOT_PASSWORD_METHOD = "mur/client/resetPassword";
	
	public static final String MUR_UPDATE_PASSWORD_METHOD = "mur/client/updatePassword";
	
	public static final String MUR_VALIDATE_SESSION_METHOD = "mur/client/session";
	
	public static final String MUR_LOGOUT_METHOD = "mur/client/logout";
	
	
	public static final String MUR_LINK_PUSH_PROFIL_METHOD = "mur/client/linkPushProfil";
	
	public static final String MUR_UNLINK_PUSH_PROFIL_METHOD = "mur/client/unlinkPushProfil";
	
	public static final String MUR_AUTHENTICATE_METHOD = "mur/client/authenticate";
	

	public static final String COLLECT_MEDIA_METHOD = "collect/media/upload";
	
	public static final String COLLECT_MOBYT_METHOD = "collect/send";
	
	public static final String TRACKING_COLLECT_METHOD = "stats/collect";
	
	
	
	public static final String PUSH_REGISTER_METHOD = "registration/register";
	public static final String PUSH_UNREGISTER_METHOD = "registration/unregister";
	

	/**
	 * Enum to set error type available in RequestTask
	 *
	 */
	public enum RequestTaskErrorType {
		 CONNEXION_ERROR, 
		 FALSE_RESULT_ERROR, 
		 PARSE_ERROR;
	}
	
	/**
	 * Context of application
	 */
	protected Context context;

	
	/**
     * Delegate object to manage response from Async Task
     */
	public RequestTaskDelegate delegate;

	/**
	 * String containing actual query url
	 */
	protected String actualUrl;

	
	/**
	 * Get getAPIUrl depends on the application setting
	 */
	protected static String getApiUrl(Context context) {
		// Types are compared by getValue(); any type other than AMERICAS, BETA or DEV falls back
		// to the "mobyk.solr.api" property.
		ServerType servType = PreferenceUtils.loadServerId(context);
		String returnUrl;
		if( servType.getValue() == ServerType.AMERICAS.getValue()){
			returnUrl=ApplicationUtils.getProperties(context, "mobyk.solr.api.us");
		} else if( servType.getValue() == ServerType.BETA.getValue()){
			returnUrl=ApplicationUtils.getProperties(context, "mobyk.solr.api.beta");
		} else if( servType.getValue() == ServerType.DEV.getValue()){
			returnUrl=ApplicationUtils.getProperties(context, "mobyk.solr.api.dev");
		} else {
			returnUrl=ApplicationUtils.getProperties(context, "mobyk.solr.api");
		}
	
		return returnUrl;
	}
	
	/**
	 * Constructeur par défaut
	 * @param context MobyKActivity
	 */
	public RequestTask(Context context) {
		this.context = context;
	}

	
	/**
	 * Only uri[0] is executed and any further requests are ignored. Returns the body text on
	 * status 200 and null on every other outcome.
	 */
	@Override
	protected String doInBackground(HttpUriRequest... uri) {

		// A new client is built for each task, so no connection is shared between requests, and
		// shut down at its end.
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		String responseString = null;
		try {
			response = httpclient.execute(uri[0]);
			StatusLine statusLine = response.getStatusLine();
			// Only exactly 200 counts as success. Other 2xx codes, such as 204, take the error
			// branch.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				// Decodes the bytes with the platform default charset.
				responseString = out.toString();
			} else {
				// Closes the connection. An answer such as 204 or 304 has no entity.
				EntityUtils.consume(response.getEntity());
				// Caught by the IOException handler below, so responseString stays null.
				throw new IOException(statusLine.getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
 
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			// The client is this task's alone: its connections are released with it
			httpclient.getConnectionManager().shutdown();
		}
		// Null here means a non-200 status, a protocol error or an I/O failure.
		return responseString;
	}

	@Override
	protected void onPostExecute(String result) {
		// The result is null whenever doInBackground failed.
		super.onPostExecute(result);
	}
 

	/**
	 * Manage the result of request in RequestTask
	 * @param result Object Final result of request
	 */
	protected void makeSuccess( Object result) {
				
	}

	/**
	 * Manage the error of request in RequestTask
	 * @param type RequestTaskErrorType Final error of request
	 */
	protected void makeError( RequestTaskErrorType type) {
		
	}
	
}
