/*
 * Uploads a bitmap as a JPEG to the "collect/media/upload" endpoint in a form-encoded POST
 * carrying the static auth token from MobyKActivity. The overridden makeSuccess and makeError
 * hooks first run the MobyApiRequestTask behaviour. They then tell the delegate, if one is set,
 * under the "collect/media/upload" key. Success passes the uid that the server returns.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectMediaRequestTask extends MobyApiRequestTask {

    public CollectMediaRequestTask(Context context) {
        super(context);
    }
    
    public void collectMedia(int appId, Bitmap bitmap) {
        try  {
            String urlRequest = RequestTask.getApiUrl(context) + 
                    "collect/media/upload" + 
                    "?appId=" + appId;
            

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 50 on the 0–100 JPEG scale gives a smaller upload in exchange for image
            // fidelity.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byte_arr = stream.toByteArray();
            String imageStr = Base64.encodeToString(byte_arr, Base64.DEFAULT);
            // URL encoding is needed because Base64 text contains '+', '/' and '=', and DEFAULT
            // adds line breaks, all of which would otherwise alter the form body.
            String encodedImageStr = URLEncoder.encode(imageStr, "utf-8");

            // size is the length of the Base64 text before URL encoding, not the JPEG byte count:
            // 3000 JPEG bytes give 4000 Base64 characters plus one line break per 76-character
            // line, so 4053. The random UUID gives each upload a distinct file name.
            String body = "data="+encodedImageStr+"&size="+imageStr.length()+"&mediaType=1&mimeType=image/jpeg&name="+UUID.randomUUID().toString()+".jpg&width="+bitmap.getWidth()+"&height="+bitmap.getHeight();

            HttpPost request = new HttpPost(urlRequest);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

            request.setHeader("Token", MobyKActivity.currentTokenAuth);
            request.setEntity(new StringEntity(body, "UTF-8"));
            execute(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void makeSuccess(Object responseObj) {
        super.makeSuccess(responseObj);
        if(delegate != null) {
            try {
                // A response without "uid" is turned into a PARSE_ERROR, which reaches the
                // delegate through makeError's receiveError.
                delegate.receiveResult("collect/media/upload", ((JSONObject) responseObj).getString("uid"));
            } catch (JSONException e) {
                e.printStackTrace();
                makeError(RequestTaskErrorType.PARSE_ERROR);
            }
        }
    }

    @Override
    protected void makeError(RequestTaskErrorType error) {
        super.makeError(error);
        if(delegate != null){
            delegate.receiveError("collect/media/upload", error);
        }
    }
}
