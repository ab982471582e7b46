/*
 * Sends a MobytVo as JSON to "collect/send" for an application, after stamping its inner "mobyt"
 * object with the family id and the user uid. The request carries the static auth token. Success
 * reaches the delegate with a null payload and failure with the error type, both under the
 * "collect/send" key.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectMobytRequestTask extends MobyApiRequestTask {

    public CollectMobytRequestTask(Context context) {
        super(context);
    }
    
    public void collectMobyt(int appId, int famid, String userId, MobytVo mobyt) {

        try  {
            String urlRequest = RequestTask.getApiUrl(context) + 
                    "collect/send" + 
                    "?appId=" + appId;
            

            JSONObject mobytJSON = mobyt.getJSON();
            try {
                // If the JSON has no "mobyt" object, the exception is only printed, and the body
                // is still sent without the two attributes.
                mobytJSON.getJSONObject("mobyt").put("@famId", famid);
                mobytJSON.getJSONObject("mobyt").put("@userUid", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            String body = mobytJSON.toString();

            HttpPost request = new HttpPost(urlRequest);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/json");

            request.setHeader("Token", MobyKActivity.currentTokenAuth);
            request.setEntity(new StringEntity(body, "UTF-8"));
            execute(request);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void makeSuccess(Object responseObj) {
        super.makeSuccess(responseObj);
        if(delegate != null) {
            // This endpoint gives the delegate no data, only the notice that the send succeeded.
            delegate.receiveResult("collect/send", null);
        }
    }

    @Override
    protected void makeError(RequestTaskErrorType error) {
        super.makeError(error);
        if(delegate != null){
            delegate.receiveError("collect/send", error);
        }
    }
}
