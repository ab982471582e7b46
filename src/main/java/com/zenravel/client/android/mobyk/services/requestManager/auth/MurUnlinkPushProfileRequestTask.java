package com.zenravel.client.android.mobyk.services.requestManager.auth;

import android.content.Context;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Posts the unlink request; success and error reach the delegate under the
 * MUR_UNLINK_PUSH_PROFIL_METHOD key.
 */
public class MurUnlinkPushProfileRequestTask extends MobyApiRequestTask{

	public MurUnlinkPushProfileRequestTask(Context context) {
		super(context);
	}

	/**
	 * ssIdLink and deviceId are form-encoded into the body, so '+', '/' or '=' reach the server as
	 * they are.
	 */
	public void unlinkPushProfil(int appId, String ssIdLink, String deviceId){
		
		try {
			
			
			// load URL based on current ID store
			String str = new StringBuilder(getApiUrl(this.context))
			.append(MUR_UNLINK_PUSH_PROFIL_METHOD) 
			.append("?appId=").append(appId).toString(); 
		 
            HttpPost httpPost = new HttpPost(str);
            
            httpPost.setHeader("Accept","application/json"); 
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded"); 
			// The token is read from the static field at call time and must already be set.
			httpPost.setHeader("Token",MobyKActivity.currentTokenAuth);
            
			String bodyStr= "ssid="+URLEncoder.encode(ssIdLink, "UTF-8")+"&"+ "deviceId="+URLEncoder.encode(deviceId, "UTF-8");
			/* create the settings of the post send to the server. */
			StringEntity entity = new StringEntity(bodyStr, "UTF-8");

			httpPost.setEntity(entity);
			// An AsyncTask instance runs once, so a new task is needed for each call.
			execute(httpPost); 
			
		} catch (UnsupportedCharsetException | UnsupportedEncodingException e) {
			e.printStackTrace();
			// Reported on the calling thread, before any request is sent.
			makeError(RequestTaskErrorType.PARSE_ERROR);
		}
		
	}
  
	@Override
	protected void makeSuccess( Object result) {
		super.makeSuccess(result);				
		if (this.delegate != null) {
			this.delegate.receiveResult(MUR_UNLINK_PUSH_PROFIL_METHOD, result);
		}
	}
 
	@Override
	protected void makeError( RequestTaskErrorType type ) {
		super.makeError(type);		
		if (this.delegate != null) {
			this.delegate.receiveError(MUR_UNLINK_PUSH_PROFIL_METHOD, type);
		}
	}
}
