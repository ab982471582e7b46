/*
 * Downloads one image by HTTP GET on a background thread, sending the static auth token, and
 * decodes it into a Bitmap. The result is handed, on the UI thread, to a MediaRequestTaskDelegate
 * under the request URL. isRunning is set in onPreExecute and cleared in onPostExecute so callers
 * can poll it. url is recorded only when the download starts, so getUrl returns null until
 * doInBackground runs.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class MediaRequestTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Indique si la tâche est en cours de chargement
     */
    private boolean isRunning;
    /**
     * Lien pour la creation de la requête
     */
    String url = null;
    HttpURLConnection connection;
    public MediaRequestTaskDelegate delegate;

    /**
     * @brief Permet de récupérer une image via une requête HTTP GET
     * @param urlString
     */
    Bitmap downloadImage(String urlString){
        this.url = urlString;
        InputStream stream = null;
        // A new client is created for each download and is closed in the outer finally whatever
        // the outcome.
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(urlString);
        getRequest.setHeader("Token", MobyKActivity.currentTokenAuth);
        try{
            HttpResponse response = httpClient.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200, for example 404, yields null, which onPostExecute reports
            // through receiveError.
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try {
                    stream = entity.getContent();
                    // decodeStream returns null for data it cannot decode, and that is reported as
                    // an error as well.
                    return BitmapFactory.decodeStream(stream,null,new BitmapFactory.Options());
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                    entity.consumeContent();
                }
            }
        }catch (Exception e) {
            // Any exception aborts the request and falls through to the final return null.
            getRequest.abort();

        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        isRunning = true;
    }

    @Override
    protected Bitmap doInBackground(String... parms) {
        // Only the first URL given to execute is downloaded.
        return downloadImage(parms[0]);
    }

    /*
    * Transmet le résultat au délégué et indique que la tâche est finie
    * @param imageBitmap Retour de la requête
    */
    @Override
    protected void onPostExecute(Bitmap imageBitmap) {
        // With no delegate the bitmap is dropped, but isRunning is still reset.
        if(delegate != null) {
            if(imageBitmap != null) {
                delegate.receiveResult(url, imageBitmap);
            } else {
                delegate.receiveError(url);
            }
        }
        isRunning = false;
    }

    public boolean isRunning(){
        return isRunning;
    }

    public String getUrl() {
        return url;
    }
}
