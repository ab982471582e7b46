/*
 * Exercises sharing end to end: setUp starts the server, clears the posts recorded by
 * SocialNetworks and starts the app, and each test fires an action built from JSON through
 * executeAction. Results are read from what Robolectric records: the latest alert dialog, the next
 * started activity intent and broadcast intents, plus the SocialNetworks posts made when a
 * Facebook or Twitter box's button is pressed. Main-looper work is drained after each action and
 * each send, so these records are complete before any assertion. tearDown resets the static
 * activateTrack flag, which would otherwise carry into later tests.
 */
package com.zenravel.client.android.mobyk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.MobyKMainActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.tracking.TrackingShareActionVo;
import com.zenravel.client.android.mobyk.services.social.facebook.FacebookActivity;
import com.zenravel.client.android.mobyk.services.social.twitter.TwitterActivity;
import com.zenravel.client.android.mobyk.services.tracking.TrackingDataCollectorService;

import java.io.File;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import apiserver.ApiServer;
import socialnetwork.SocialNetworks;

/**
 * Share: the chooser and the Facebook box from the form's share button, media to e-mail, SMS and
 * Twitter, a failed media download, the tracked mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private ApiServer server;
	/**
	 * Set in setUp and shared by the tests and the share helper.
	 */
	private MobyKMainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer(true);
		SocialNetworks.clear();
		activity = AppTestSupport.startApp();
	}

	@After
	public void tearDown() {
		// activateTrack is static, so it must be reset here or tracking stays on for later tests
		// in the same run.
		MobyKActivity.activateTrack = false;
		server.stop();
	}

	@Test
	public void shareButtonShowsChooserAndFacebookBoxPostsEditedCommentWithLinkTracked() throws Exception {
		MobyKActivity.activateTrack = true;
		// Opens form1 as the body first, because its share button is what the test presses.
		activity.executeAction(ActionVo.create(new JSONObject("{\"uid\":\"g\",\"type\":1,\"moduleId\":\"form1\"}")));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "form1".equals(activity.getBodyModule().getModule().getUid());
			}
		});
		activity.getBodyModule().findViewWithTag("b_share").performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Share a link", shadowOf(chooser).getTitle().toString());
		assertArrayEquals(new CharSequence[] { "Facebook", "Twitter" }, shadowOf(chooser).getItems());
		// Item 0 is Facebook, so the next started activity must be FacebookActivity.
		shadowOf(chooser).clickOnItem(0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
		// The box is built from the exact intent the app started, so it receives the same extras.
		Activity box = Robolectric.buildActivity(FacebookActivity.class, started).setup().get();
		EditText message = find(box, EditText.class);
		// The comment field is prefilled from the share; the edited text is what gets posted,
		// together with the link and a null fourth entry.
		assertEquals("A place to visit", message.getText().toString());
		message.setText("Edited comment");
		clickSend(box);
		List<String[]> posts = SocialNetworks.getPosts();
		assertEquals(1, posts.size());
		assertArrayEquals(new String[] { "facebook", "Edited comment", "http://www.example.org/places", null }, posts.get(0));

		TrackingShareActionVo tracked = null;
		// Keeps the last tracking broadcast, which must carry mode 1 and the share action's uid
		// a_share.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (TrackingDataCollectorService.ACTION_TRACKING.equals(i.getAction())) {
				tracked = i.getParcelableExtra(TrackingDataCollectorService.ACTION_EXTRA);
			}
		}
		assertNotNull(tracked);
		assertEquals(1, tracked.getJSON().getInt("mode"));
		assertEquals("a_share", tracked.getJSON().getString("uid"));
	}

	@Test
	public void mediaShareCachesDownloadedPictureAndMailCarriesIt() throws Exception {
		// The media is downloaded before any intent starts, so the test waits for the first
		// started activity instead of relying on the single looper drain in share.
		share("{\"uid\":\"m\",\"type\":6,\"shareType\":3,\"mediaId\":\"1\",\"commentContent\":\"Look\",\"titleContent\":\"Place\",\"modes\":[3]}");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// The picture is cached under a fixed name in the cache directory and attached to the send
		// intent as its stream extra.
		File cached = new File(activity.getCacheDir(), "shareMedia.png");
		assertTrue(cached.length() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("image/png", mail.getType());
		assertEquals("Place", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Look", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void singleModesGoStraightToSmsWithStorePageAndToTwitterBox() throws Exception {
		share("{\"uid\":\"s\",\"type\":6,\"shareType\":2,\"linkContent\":\"http://x\",\"commentContent\":\"Get it\",\"modes\":[4]}");
		// With a single mode no chooser dialog appears: the SMS intent starts at once, and its
		// body is the comment followed by this package's store page, not linkContent.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("Get it https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
				sms.getStringExtra("sms_body"));

		// The Twitter box posts the comment and the link joined by one space, with its third and
		// fourth entries null.
		share("{\"uid\":\"t\",\"type\":6,\"shareType\":1,\"linkContent\":\"http://x\",\"commentContent\":\"Hi\",\"modes\":[2]}");
		Intent started = shadowOf(activity).getNextStartedActivity();
		Activity box = Robolectric.buildActivity(TwitterActivity.class, started).setup().get();
		clickSend(box);
		assertArrayEquals(new String[] { "twitter", "Hi http://x", null, null }, SocialNetworks.getPosts().get(0));
	}

	@Test
	public void failedMediaDownloadOnlyStopsTheLoader() throws Exception {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Earlier broadcasts are cleared so that only the STOP sent by this share counts.
		app.clearBroadcastIntents();
		// Media id 999 makes the download fail.
		share("{\"uid\":\"f\",\"type\":6,\"shareType\":3,\"mediaId\":\"999\",\"commentContent\":\"Look\",\"modes\":[1,3]}");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Intent i : app.getBroadcastIntents()) {
					// Matched by suffix only, so any prefix on the loader's STOP action is
					// accepted.
					if (i.getAction().endsWith("loader.intent.action.STOP")) {
						return true;
					}
				}
				return false;
			}
		});
		// The failed download shows no dialog, starts no activity and posts nothing: stopping the
		// loader is its only effect.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(SocialNetworks.getPosts().isEmpty());
	}

	private void share(String json) throws Exception {
		activity.executeAction(ActionVo.create(new JSONObject(json)));
		// Runs queued main-looper work so that dialogs and started activities from the action are
		// recorded before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickSend(Activity box) {
		find(box, Button.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Breadth-first from the decor view, unlike the depth-first search in ScreensTest, so the
	 * match nearest the root wins; the first EditText or Button found this way is the one used.
	 */
	private static <T extends View> T find(Activity box, Class<T> type) {
		ArrayDeque<View> views = new ArrayDeque<View>();
		views.add(box.getWindow().getDecorView());
		while (!views.isEmpty()) {
			View v = views.poll();
			if (type.isInstance(v)) {
				return type.cast(v);
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					views.add(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		return null;
	}
}
