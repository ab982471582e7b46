/*
 * Lets the user share a comment on Facebook from a message-box screen. onCreate builds a
 * FacebookConnector from an API key read from the app properties and the publish permission, sets
 * the title and icon, and fills the message box, link and media name from the starting intent's
 * extras. valid() posts the edited text either as a wall message with the link or, when a media
 * name was given, as a media post, then queues a toast. Any exception is printed and swallowed, so
 * no toast is shown when posting fails.
 */
package com.zenravel.client.android.mobyk.services.social.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.zenravel.client.android.mobyk.services.social.SocialMessageBoxActivity;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;

public class FacebookActivity extends SocialMessageBoxActivity {

	private static final String FACEBOOK_PERMISSION = "publish_stream";

	public static final String FACEBOOK_EXTRA_COMMENT = "facebook_comment";
	public static final String FACEBOOK_EXTRA_LINK = "facebook_link";
	public static final String FACEBOOK_EXTRA_MEDIA_NAME = "facebook_media_name";

	private FacebookConnector facebookConnector;

	private Handler mFacebookHandler;
	
	String link;
	
	String mediaName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mFacebookHandler = new Handler();

		facebookConnector = new FacebookConnector(ApplicationUtils
				.getProperties(this, "facebook.api.key"), this,
				new String[] { FACEBOOK_PERMISSION });

		container.title.setText(   getString(this.getResources().getIdentifier(
							"share_on_facebook", "string",
							this.getPackageName())));
		
		container.iconPopup.setImageBitmap(ApplicationUtils.getBitmapRessource(
				FacebookActivity.this, "fb_icon"));

		// The starting intent must carry an extras Bundle; getExtras() returning null would make
		// these reads throw.
		String msg = getIntent().getExtras().getString(FACEBOOK_EXTRA_COMMENT);
		container.messageBox.setText(msg);

		link = getIntent().getExtras().getString(FACEBOOK_EXTRA_LINK);
		mediaName = getIntent().getExtras().getString(FACEBOOK_EXTRA_MEDIA_NAME);
	}

	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), "Facebook updated !",
					Toast.LENGTH_LONG).show();
		}
	};

	protected void valid() {
		try {

			// A media name takes priority: when it is set, the link is not sent at all.
			if (mediaName== null){
				facebookConnector.postMessageOnWall(container.messageBox.getText()
						.toString(), link);
			}
			else{
				facebookConnector.postMediaOnWall(container.messageBox.getText()
						.toString(), mediaName);
			}
			
			// The handler was created in onCreate, so the toast runs on that thread's looper; this
			// line is reached only if the post call did not throw.
			mFacebookHandler.post(mUpdateFacebookNotification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
