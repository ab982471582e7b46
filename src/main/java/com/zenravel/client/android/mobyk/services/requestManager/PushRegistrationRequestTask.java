/*
 * Registers or unregisters this device's push token with the server. Both calls are POSTs whose
 * parameters travel in the query string with deviceType fixed at "2", and both carry the static
 * auth token header. Both response hooks only run the MobyApiRequestTask behaviour, so no delegate
 * is notified here.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;

import org.apache.http.client.methods.HttpPost;

public class PushRegistrationRequestTask extends MobyApiRequestTask {
    private static final String TAG = "com.zenravel.client.android.mobyk.services.PushRegistrationRequestTask";

    public PushRegistrationRequestTask(Context context) {
        super(context);
    }

    /**
     * Envoi du registration id au serveur (associé au deviceId)
     * @param deviceId
     * @param registrationId
     * @param appId
     * @param isProd
     */
    public void sendRegistrationToken(String deviceId, String registrationId, int appId, boolean isProd) {
        // isProd is appended as "true" or "false" through string concatenation.
        String urlRequest = RequestTask.getApiUrl(context) + "registration/register" + "?deviceType=" + "2" + "&token=" + registrationId + "&isProd=" + isProd + "&appId=" + appId + "&deviceId=" + deviceId;
        HttpPost post  = new HttpPost(urlRequest);
        post.setHeader("Token", MobyKActivity.currentTokenAuth);
        execute(post);
    }

    /**
     * Suppression du registration id du serveur
     * @param deviceId ID du device
     * @param token Le registration id à supprimer
     */
    public void sendUnRegistrationToken(String deviceId, String token) {
        String urlRequest = RequestTask.getApiUrl(context) + "registration/unregister" + "?deviceType=" + "2" + "&token=" + token + "&deviceId=" + deviceId;
        HttpPost post  = new HttpPost(urlRequest);
        // These JSON headers are sent on a POST that has no body.
        post.setHeader("Content-Type", "application/json");
        post.setHeader("Accept", "application/json");
        post.setHeader("Token", MobyKActivity.currentTokenAuth);
        execute(post);
    }

    @Override
    protected void makeSuccess(Object responseObj) {
        super.makeSuccess(responseObj);
    }

    @Override
    protected void makeError(RequestTaskErrorType error) {
        super.makeError(error);
    }
}
