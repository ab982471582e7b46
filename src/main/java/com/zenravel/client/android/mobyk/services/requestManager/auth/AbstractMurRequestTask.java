/*
 * Shared sender for the account methods of the API: each subclass fixes its method path in the
 * constructor and exposes one call that turns its arguments into form pairs. post and
 * postWithToken build a POST to that path, with the application id in the query and the token in a
 * header, then start the task. The parsed answer or the error is relayed to the delegate, tagged
 * with the method. Since execute is called inside, each instance can send only one request.
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request of one mur/client method: posts form parameters with the session token, and hands the
 * answer (a JSONObject) or the error to the delegate under that method.
 */
public abstract class AbstractMurRequestTask extends MobyApiRequestTask {

	/** Path of the API method, one of the RequestTask constants */
	private final String method;

	public AbstractMurRequestTask(Context context, String method) {
		super(context);
		this.method = method;
	}

	/**
	 * Post the form to the method for the application, with the current session token
	 * @param appId		application id
	 * @param params	names and values, in turn
	 */
	protected void post(int appId, String... params) {
		// Reads MobyKActivity.currentTokenAuth at the time of the call, so the token of the
		// session current then is sent.
		postWithToken(appId, MobyKActivity.currentTokenAuth, params);
	}

	/**
	 * Post the form to the method for the application, with the given session token
	 * @param appId		application id
	 * @param token		session token sent in the "Token" header
	 * @param params	names and values, in turn
	 */
	protected void postWithToken(int appId, String token, String... params) {
		try {
			HttpPost httpPost = new HttpPost(getApiUrl(this.context) + method + "?appId=" + appId);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Token", token);

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Params are read as name and value in turn: ("a","1","b","2") gives two pairs; an odd
			// trailing name has no value and is dropped by the i + 1 bound.
			for (int i = 0; i + 1 < params.length; i += 2) {
				pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			// An AsyncTask instance runs once, so a new task is needed for each call.
			execute(httpPost);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// The encoding failure goes through the same makeError path as a failed answer, so the
			// delegate hears of it as PARSE_ERROR and no request is sent.
			makeError(RequestTaskErrorType.PARSE_ERROR);
		}
	}

	@Override
	protected void makeSuccess(Object result) {
		super.makeSuccess(result);
		if (this.delegate != null) {
			// The method tag lets one delegate serve several tasks and tell their answers apart.
			this.delegate.receiveResult(method, result);
		}
	}

	@Override
	protected void makeError(RequestTaskErrorType type) {
		super.makeError(type);
		if (this.delegate != null) {
			this.delegate.receiveError(method, type);
		}
	}
}
