/*
 * Runs one share action from the data given to share() through to the social channel the user
 * picks. share() stores the action and builds a tracking record from it, then prepare() either
 * downloads the media for shareType 3, caching the bitmap and keeping its cache name, or fills the
 * store link for shareType 2, before ready() chooses the mode: directly when only one is offered,
 * otherwise through a dialog. executeSocialShare broadcasts the tracking record when tracking is
 * on and dispatches to Facebook, Twitter, email or SMS, each of which reads the fields of
 * actualAction. Because callbacks read actualAction later, a new share() call made before a
 * pending download finishes changes what that callback sees.
 */
package com.zenravel.client.android.mobyk.services.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.SocialType;
import com.zenravel.client.android.mobyk.object.action.ShareActionVo;
import com.zenravel.client.android.mobyk.object.tracking.TrackingShareActionVo;
import com.zenravel.client.android.mobyk.services.requestManager.MediaRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.MediaRequestTaskDelegate;
import com.zenravel.client.android.mobyk.services.requestManager.MediasLoaderManager;
import com.zenravel.client.android.mobyk.services.social.facebook.FacebookActivity;
import com.zenravel.client.android.mobyk.services.social.twitter.TwitterActivity;
import com.zenravel.client.android.mobyk.services.tracking.TrackingDataCollectorService;
import com.zenravel.client.android.mobyk.utils.MediaUtils;

/** 
 * ShareManager class
 * 
 */
public class ShareManager {

	/**
	 * Intent string to manage the facebook post/share data
	 */
	public static final String FACEBOOK_SEND_INTENT = "com.zenravel.client.android.mobyk.services.social.share.intent.facebook";

	/**
	 * String to resolve the cache image name
	 */
	private static final String BASE_NAME_CACHE_MEDIA = "shareMedia.png";

	/**
	 * ShareActionVo: the current share action data
	 */
	private ShareActionVo actualAction;
	
	/**
	 * TrackingShareActionVo: the current share action data
	 */
	private TrackingShareActionVo actualTrackAction;
	
	/**
	 * Activity: the calling activity that invoke the ShareManager
	 */
	private Activity activity;

	/**
	 * BroadcastReceiver: broadcast reception of facebook intent
	 */
	BroadcastReceiver shareReceiveSuccess;

	/**
	 * ShareManager constructor
	 * @param activity
	 */
	public ShareManager(Activity activity) {
		super();
		this.activity = activity;
	}
	
	

	/**
	 * Share method, can be called just after the share data building 
	 * @param share the current share action
	 */
	public void share(ShareActionVo share, int typeId) {
		actualAction = share;
		// The tracking record is built before prepare() so executeSocialShare can add the chosen
		// mode to it later.
		actualTrackAction = new TrackingShareActionVo(share, typeId);
		prepare();
	}

	/**
	 * prepare method resolve the image or link to share 
	 */
	private void prepare() {

		// shareType 3: media share
		if (actualAction.shareType == 3) {
			MediaRequestTask mediaRequestTask = new MediaRequestTask();
			mediaRequestTask.delegate = new MediaRequestTaskDelegate() {

				@Override
				public void receiveResult(String url, Bitmap result) {

					// The bitmap is written under the fixed name shareMedia.png, so each media
					// share overwrites the previous cached image; the returned name is what
					// postOnFacebook, sendTweet and sendEmail later read back.
					actualAction.mediaName = MediaUtils.writeBitmapToCacheWithName(activity, BASE_NAME_CACHE_MEDIA, result);
					
					MobyKActivity.sendStopLoaderIntent(activity);
					
					// ready() runs only after the media is cached, so every channel can rely on
					// mediaName being set.
					ready();
				}

				@Override
				public void receiveError(String url) {
					// On a failed download only the loader is stopped: ready() is not called, so
					// no share mode is offered.
					MobyKActivity.sendStopLoaderIntent(activity);
				}
			};

			// The loader is shown before the download starts and is stopped by either callback.
			MobyKActivity.sendShowLoaderIntent(activity);

			String imageUrl = MediasLoaderManager.getMediaUrl(activity, actualAction.mediaId, 0, 0);

			mediaRequestTask.execute(imageUrl);

		} else {
			// shareType 2: share the application store page
			if(actualAction.shareType == 2){
				// Built from the app's own package name, so a package com.example.app yields a
				// link ending in ?id=com.example.app.
				actualAction.linkContent = "https://play.google.com/store/apps/details?id="+activity.getPackageName();
			}
			ready();
		}
	}

	/**
	 * ready method is firstly the share choice for given action and execute choice function
	 */
	private void ready() {
		// With null or empty modes nothing happens and no share is started.
		if (actualAction.modes != null && actualAction.modes.length > 0) {

			if (actualAction.modes.length == 1) {
				executeSocialShare(actualAction.modes[0]);
			} else {

				// The dialog lists the items in the same order as modes, so the clicked index maps
				// straight back to modes[item].
				CharSequence[] items = SocialType.getModesList(actualAction.modes);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// The title string is looked up by its resource name at runtime rather than
				// through a generated id.
				builder.setTitle(activity.getString(activity.getResources().getIdentifier("share_a_link", "string", activity.getPackageName())));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						executeSocialShare(actualAction.modes[item]);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

	}

	/**
	 * executeSocialShare method execute the share action for the given choice
	 * @param modeId int the choice code
	 */
	private void executeSocialShare(int modeId) {
		// The chosen mode is stored before the broadcast so the tracking record carries it.
		actualTrackAction.setShareType(modeId);
		if(MobyKActivity.activateTrack){
			Intent trackingIntent = new Intent(TrackingDataCollectorService.ACTION_TRACKING);
			trackingIntent.putExtra("action",actualTrackAction);	
			activity.sendBroadcast(trackingIntent);
		}
		
		// A mode that matches none of the four cases falls to default and shares nothing, although
		// tracking has already been sent.
		switch (SocialType.getSocialType(modeId)) {
		case FACEBOOK:
			postOnFacebook();
			break;
		case TWITTER:
			sendTweet();
			break;
		case EMAIL:
			sendEmail();
			break;
		case SMS:
			sendSMS();
			break;

		default:
			break;
		}

	}

	private void sendSMS() {
		Uri uri = Uri.parse("smsto:");
		
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", actualAction.commentContent + " " + actualAction.linkContent);
		activity.startActivity(intent);

	}

	/**
	 * Post data on facebook
	 */
	private void postOnFacebook() {

		Intent i = new Intent(activity.getApplicationContext(), FacebookActivity.class);
		i.putExtra("facebook_comment", actualAction.commentContent);
		// Non-media shares send the link; media shares send the name of the cached image instead.
		if (actualAction.shareType != 3) {
			i.putExtra("facebook_link", actualAction.linkContent);
		} else {
			i.putExtra("facebook_media_name", actualAction.mediaName);
		}
		activity.startActivity(i);
	}

	/**
	 * Post data on twiter
	 */
	private void sendTweet() {

		Intent i = new Intent(activity.getApplicationContext(), TwitterActivity.class);
		if (actualAction.shareType != 3) {
			i.putExtra("tweet_msg", actualAction.commentContent + " " + actualAction.linkContent);
		} else {
			i.putExtra("tweet_msg", actualAction.commentContent);
			i.putExtra("tweet_media", actualAction.mediaName);
		}
		activity.startActivity(i);

	}
	
	/**
	 * Post data on email
	 */
	private void sendEmail() {
		 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		 emailIntent.setType("plain/text");
		 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, actualAction.titleContent);
		
		 if ( actualAction.shareType != 3) {
			 
			 
			 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, actualAction.commentContent + "<br/>" + actualAction.linkContent);
		 } else{
			 
			 
			 // The cached bitmap is read back and inserted into MediaStore; the URI string
			 // returned is parsed and attached as EXTRA_STREAM, and the type becomes image/png.
			 Bitmap mediaBitmap = MediaUtils.readBitmapFromCacheWithName(activity, actualAction.mediaName);
			 
			 String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), mediaBitmap,  activity.getPackageName() + actualAction.mediaName, null);
			 Uri mediaUri = Uri.parse(path);
			 
			 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, actualAction.commentContent);
			 emailIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
			 emailIntent.setType("image/png");
			 emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 }
			
		 // Wrapping the intent in a chooser lets the user pick which mail app handles it.
		 activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		
		 
		 
	}
	

}
