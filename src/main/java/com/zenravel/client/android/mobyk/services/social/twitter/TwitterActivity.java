/*
 * Tweet box built on SocialMessageBoxActivity. After the base layout exists, it sets the title and
 * icon, fills the message from the "tweet_msg" extra and keeps the media name from "tweet_media".
 * Pressing Send posts the edited text, with the media if one was given, and closes the box.
 */
package com.zenravel.client.android.mobyk.services.social.twitter;

import android.os.Bundle;

import com.zenravel.client.android.mobyk.services.social.SocialMessageBoxActivity;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;

import socialnetwork.SocialNetworks;

/**
 * Box sending a tweet, with the media of the cache named by the "tweet_media" extra if any.
 */
public class TwitterActivity extends SocialMessageBoxActivity {

	public static final String TWITTER_EXTRA_MESSAGE = "tweet_msg";
	public static final String TWITTER_EXTRA_MEDIA = "tweet_media";

	/** Name of the media in the cache, null for a message only */
	String mediaName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The string resource is looked up by name at run time, so share_on_twitter must exist in
		// the application package; getIdentifier gives 0 otherwise, and getString fails.
		container.title.setText(getString(getResources().getIdentifier("share_on_twitter", "string",
				getPackageName())));
		container.iconPopup.setImageBitmap(ApplicationUtils.getBitmapRessource(this, "twitter_icon"));

		container.messageBox.setText(getIntent().getStringExtra(TWITTER_EXTRA_MESSAGE));
		mediaName = getIntent().getStringExtra(TWITTER_EXTRA_MEDIA);
	}

	@Override
	protected void valid() {
		// Reads the text at the time of the click, so the text as the user edited it is posted; a
		// null mediaName means a message only.
		SocialNetworks.post("twitter", container.messageBox.getText().toString(), null, mediaName);
		finish();
	}
}
