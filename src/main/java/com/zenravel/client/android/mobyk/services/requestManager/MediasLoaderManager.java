/*
 * Queues image downloads for ImageElementView instances, runs at most maxRequest MediaRequestTasks
 * at once, and caches the bitmaps by URL. concurrent maps each view to the URL it last asked for;
 * waiting holds URLs not yet started; requests holds the downloads in flight. A finished bitmap
 * goes to every view whose latest URL matches. While locked, no download starts and no view is
 * updated; such bitmaps are parked in waitingBmpToPrint and delivered by setLocked.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.view.element.ImageElementView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class MediasLoaderManager {
    public static final  String MEDIA_METHOD = "media/get";

    private Activity context;
    private boolean locked = false;
    private ConcurrentHashMap<ImageElementView, String> concurrent = new ConcurrentHashMap<ImageElementView, String>();
    private ConcurrentSkipListSet<String> waitingBmpToPrint = new ConcurrentSkipListSet<String>();
    private Set<String> waiting = new HashSet<String>();
    private ConcurrentHashMap<String, MediaRequestTask> requests = new ConcurrentHashMap<String, MediaRequestTask>();
    /**
     * With 1, downloads run one after another, because loadNext starts a task only while
     * requests.size() is below this.
     */
    private int maxRequest = 1;
    private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private boolean active = true;
    /**
     * The cache is emptied entirely when an insert finds more than maxCache entries. With 100 it
     * can hold 101 bitmaps, and the next insert starts it afresh.
     */
    private int maxCache = 100;

    public MediasLoaderManager(Activity context) {
        this.context = context;
    }

    public void removeWaitingView(ImageElementView view) {
        concurrent.remove(view);
    }
    
    /**
     * Does nothing while inactive. The view always receives cache.get(url) at once, which is null
     * when the bitmap is not cached yet. A URL is queued only if it is neither waiting nor cached.
     */
    public void addRequest(String id, int imgWidth, int imgHeight, ImageElementView view) {
        if(active) {
            // For example, id "42" at 200×100 gives the API base plus
            // "media/get/<appId>/1/42?imgWidth=200&imgHeight=100", the same key that getMediaUrl
            // builds.
            String url = RequestTask.getApiUrl(context) + MEDIA_METHOD + "/" + MobyKActivity.currentApplicationId + "/1/" + id + "?imgWidth=" + imgWidth + "&imgHeight=" + imgHeight;

            concurrent.put(view, url);
            if(!waiting.contains(url) && !cache.containsKey(url)) {
                waiting.add(url);
                loadNext();
            }
            view.setImage(cache.get(url));
        }
    }
    
    public static String getMediaUrl(Context context, String id, int imgWidth, int imgHeight) {
        return RequestTask.getApiUrl(context) + MEDIA_METHOD + "/" + MobyKActivity.currentApplicationId + "/1/" + id + "?imgWidth=" + imgWidth + "&imgHeight=" + imgHeight;
    }

    public void removeRequest(String id, int imgWidth, int imgHeight, ImageElementView view) {
        String url = RequestTask.getApiUrl(context) + MEDIA_METHOD + "/" + MobyKActivity.currentApplicationId + "/1/" + id + "?imgWidth=" + imgWidth + "&imgHeight=" + imgHeight;
        concurrent.remove(view);
        // A download that another view still waits for goes on.
        if(concurrent.containsValue(url)) {
            return;
        }
        // No view wants this URL any more, so it is dropped from the queue and any running
        // download for it is cancelled.
        waiting.remove(url);
        MediaRequestTask requestTask = requests.get(url);
        if(requestTask != null) {
            // A cancelled task never reaches onPostExecute, so its slot is freed here and the
            // next queued download starts.
            requestTask.cancel(true);
            requests.remove(url);
            loadNext();
        }
    }

    /**
     * Starts one queued download if unlocked, below maxRequest and with a non-empty queue, then
     * calls itself to fill further slots. The recursion stops as soon as one of these conditions
     * fails.
     */
    private void loadNext() {
        if(!locked && requests.size() < maxRequest && !waiting.isEmpty()) {
            // waiting is a HashSet, so queued URLs start in no defined order.
            final String url = (String) waiting.toArray()[0];
            waiting.remove(url);

            MediaRequestTask request = new MediaRequestTask();
            requests.put(url, request); // Afin que deux même requêtes ne se lance pas en mm temps
            request.delegate = new MediaRequestTaskDelegate(){
                @Override
                public void receiveResult(final String imageUrl, final Bitmap bmp) {

                    if(cache.size() > maxCache) {
                        cache.clear();
                    }
                    cache.put(imageUrl, bmp);
                    // The captured url is the map key; removing it frees the slot before loadNext,
                    // so the next download can start.
                    requests.remove(url);
                    loadNext();

                    new LoadImageTask(imageUrl, bmp).execute();
                }

                @Override
                public void receiveError(final String imageUrl) {
                    // A failed download is not cached or retried, and views waiting for it keep
                    // their current image.
                    requests.remove(url);
                    loadNext();
                }
            } ;
            request.execute(url);
            loadNext();
        }
    }

    /**
     * Retries delivery of parked bitmaps once unlocked, removing each URL that is now in the
     * cache.
     */
    private void printWaitingBmp() {
        if(!locked) {
            for(String url : waitingBmpToPrint) {
                Bitmap cached = cache.get(url);
                if(cached != null) {
                    waitingBmpToPrint.remove(url);
                    new LoadImageTask(url, cached).execute();
                }
            }
        }
    }

    /**
     * Unlocking both delivers parked bitmaps and resumes the download queue.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        printWaitingBmp();
        loadNext();
    }

    /**
     * Only the queue and the cache are cleared; downloads in flight, view mappings and parked URLs
     * stay.
     */
    public void clearLoader() {
        waiting.clear();
        cache.clear();
    }

    /**
     * When false, addRequest ignores new requests, while removeRequest keeps working.
     */
    public void active(boolean active) {
        this.active = active;
    }

    public void setMaxCacheMedia(int max) {
        maxCache = max;
    }

    /**
     * Walks all waiting views off the UI thread; each one whose latest URL matches gets the bitmap
     * set through runOnUiThread.
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Void> {
        private String url;
        private Bitmap result;
        
        public LoadImageTask(String url, Bitmap result) {
            this.url = url;
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for(final ImageElementView view : concurrent.keySet()) {
                String urlC = concurrent.get(view);
                if(urlC != null && urlC.equals(url) && !locked) {
                    // The view has its bitmap: it waits no more, unless it has asked for another
                    concurrent.remove(view, url);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setImage(result);
                        }
                    });
                } else {
                    // The URL is parked for printWaitingBmp whenever any view is not served,
                    // whether it wants another URL or the loader is locked.
                    waitingBmpToPrint.add(url);
                }
            }
            return null;
        }
    }
}
