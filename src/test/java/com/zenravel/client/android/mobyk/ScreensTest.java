/*
 * Drives the main screen end to end: most tests start a local ApiServer, boot MobyKMainActivity,
 * wait until mobyts are loaded and map markers drawn, then work the body module through its tagged
 * views. Views are located by tag with findViewWithTag or by class with the recursive find helper,
 * and asynchronous work is awaited with AppTestSupport.waitFor rather than fixed sleeps. Other
 * tests seed extra data through CollectMobytRequestTask, exercise MediasLoaderManager queueing on
 * its own, validate an image element without any activity, and run the remote mode, where the
 * package comes from the server through MBKMobydwarfIntentService.
 */
package com.zenravel.client.android.mobyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zenravel.client.android.mobyk.activity.MobyKMainActivity;
import com.zenravel.client.android.mobyk.factory.FacadeFactory;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.services.mobydwarf.MBKMobydwarfIntentService;
import com.zenravel.client.android.mobyk.services.requestManager.CollectMobytRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.MediasLoaderManager;
import com.zenravel.client.android.mobyk.view.LoaderView;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ImageElementView;
import com.zenravel.client.android.mobyk.view.module.MobyKAdapterView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;

/**
 * The screens: the map body over the stand-in's mobyts, its cell and paging, both package modes,
 * the media downloads, the loader and the message box.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Set by each test that needs a server; the validation test leaves it null, which is why
	 * tearDown checks it.
	 */
	private ApiServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Looked up on every call rather than cached, so it follows a Map fragment that the body
	 * replaces, which the search test waits for.
	 */
	private static GoogleMap map(MobyKMainActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("Map")).getMap();
	}

	/** First view of that class under v, null if none */
	private static <T extends View> T find(View v, Class<T> c) {
		// Depth-first and pre-order: the root itself is tested before its children, and the first
		// match in child order wins.
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		// The instanceof check in the loop condition stops at leaf views before any cast is tried.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), c);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Casts without a null check, so a missing tag throws a NullPointerException and fails the
	 * test at once.
	 */
	private static String text(View root, String tag) {
		return ((TextView) root.findViewWithTag(tag)).getText().toString();
	}

	private static MobyKMainActivity startAndLoad() throws Exception {
		final MobyKMainActivity activity = AppTestSupport.startApp();
		// Waits for both the mobyt list and at least one marker, so callers can read either one
		// without racing the load.
		AppTestSupport.waitFor(() -> activity.getMobyts() != null && !map(activity).getMarkers().isEmpty());
		return activity;
	}

	@Test
	public void mapShowsMobytsAndTheCellPagesThroughThem() throws Exception {
		server = AppTestSupport.startServer(true);
		final MobyKMainActivity activity = startAndLoad();
		assertNotNull(((ImageView) activity.getHeaderModule().findViewWithTag("h_logo")).getDrawable());
		List<MobytVo> mobyts = activity.getMobyts().getMobytList();
		// The server package holds six mobyts at this start, and each one gets its own marker.
		assertEquals(6, mobyts.size());
		assertEquals(6, map(activity).getMarkers().size());

		// Clicking the second marker opens the cell on mobyt index 1, so both prev and next have
		// somewhere to go.
		map(activity).clickMarker(map(activity).getMarkers().get(1));
		final MobyKAdapterView cell = find(activity.getBodyModule(), MobyKAdapterView.class);
		// Field id 1 is shown as the name; the date must be two digits, two digits and four digits
		// split by slashes, and the distance a number followed by m or km.
		assertEquals(mobyts.get(1).getContentByFieldId(1), text(cell, "c_name"));
		assertTrue(text(cell, "c_date").matches("\\d\\d/\\d\\d/\\d{4}"));
		assertTrue(text(cell, "c_distance").matches("[0-9.]+ k?m"));
		assertEquals("Park", text(cell, "c_category"));
		final ImageView media = (ImageView) cell.findViewWithTag("c_media");
		AppTestSupport.waitFor(() -> media.getDrawable() instanceof BitmapDrawable);

		// Prev from index 1 lands on index 0, where prev is hidden; the five next clicks then walk
		// indices 1 to 5, with next visible before each click and hidden at the end.
		cell.findViewWithTag("c_prev").performClick();
		assertEquals(mobyts.get(0).getContentByFieldId(1), text(cell, "c_name"));
		assertEquals(View.GONE, cell.findViewWithTag("c_prev").getVisibility());
		for (int i = 1; i < mobyts.size(); i++) {
			assertEquals(View.VISIBLE, cell.findViewWithTag("c_next").getVisibility());
			cell.findViewWithTag("c_next").performClick();
		}
		assertEquals(mobyts.get(5).getContentByFieldId(1), text(cell, "c_name"));
		assertEquals(View.GONE, cell.findViewWithTag("c_next").getVisibility());

		// Clicking the map, not a marker, closes the cell, so no adapter view remains in the body.
		map(activity).clickMap(map(activity).getMarkers().get(0).getPosition());
		assertNull(find(activity.getBodyModule(), MobyKAdapterView.class));
	}

	@Test
	public void loadNextMobytsAppendsTheSecondPage() throws Exception {
		server = AppTestSupport.startServer(true);
		// Twenty extra mobyts named P0 to P19 in field 1, each with a position in field 4, bring
		// the server to 26: the first page returns 20 and loadNextMobyts must fetch the remaining
		// 6.
		for (int i = 0; i < 20; i++) {
			new CollectMobytRequestTask(RuntimeEnvironment.getApplication()).collectMobyt(1, 1, "u1", new MobytVo(new JSONObject(
					"{\"mobyt\":{\"mobytFields\":[{\"mobytField\":{\"@uid\":1,\"value\":\"P" + i + "\"}},"
							+ "{\"mobytField\":{\"@uid\":4,\"value\":\"48.8" + i + ",2.3\"}}]}}")));
		}
		// Collecting is asynchronous, so the app starts only once the server holds all twenty;
		// otherwise the first page would come back short.
		AppTestSupport.waitFor(() -> server.getCollected().size() == 20);
		final MobyKMainActivity activity = startAndLoad();
		assertEquals(20, activity.getMobyts().getMobytList().size());
		activity.loadNextMobyts();
		AppTestSupport.waitFor(() -> activity.getMobyts().getMobytList().size() == 26);
		// After the second page, every mobyt is loaded and each one has a marker.
		assertTrue(activity.getMobyts().allMobytLoad());
		assertEquals(26, map(activity).getMarkers().size());
	}

	@Test
	public void cellTapOpensTheFormWithoutBackAFailedLoadShowsItsMessageAndTheLoaderFollowsItsIntents() throws Exception {
		server = AppTestSupport.startServer(true);
		final MobyKMainActivity activity = startAndLoad();
		// The next request after the cell tap fails with 500; the form still opens, but an alert
		// shows the load_error string.
		AppTestSupport.failNext(server, "500");
		find(activity.getBodyModule(), MobyKAdapterView.class).performClick();
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(activity.getString(R.string.load_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("form1", activity.getBodyModule().getModule().getUid());
		// The form reached from a cell hides its back button but shows collect.
		assertEquals(View.GONE, activity.getBodyModule().findViewWithTag("b_back").getVisibility());
		assertEquals(View.VISIBLE, activity.getBodyModule().findViewWithTag("b_collect").getVisibility());

		// The loader is driven by intents: it must become visible on show and gone on stop, and it
		// is searched for anywhere in the window's views.
		MobyKMainActivity.sendShowLoaderIntent(activity);
		AppTestSupport.waitFor(() -> find(activity.getWindow().getDecorView(), LoaderView.class) != null);
		assertEquals(View.VISIBLE, find(activity.getWindow().getDecorView(), LoaderView.class).getVisibility());
		MobyKMainActivity.sendStopLoaderIntent(activity);
		AppTestSupport.waitFor(() -> find(activity.getWindow().getDecorView(), LoaderView.class).getVisibility() == View.GONE);
	}

	@Test
	public void searchFormValuesFilterTheModuleTheActionOpens() throws Exception {
		server = AppTestSupport.startServer(true);
		final MobyKMainActivity activity = startAndLoad();
		find(activity.getBodyModule(), MobyKAdapterView.class).performClick();
		AppTestSupport.waitFor(() -> "form1".equals(activity.getBodyModule().getModule().getUid()));
		((ElementViewInterface) activity.getBodyModule().findViewWithTag("e_name")).setContent("Louvre");
		activity.executeAction(ActionVo.create(new JSONObject("{\"uid\":\"a_search\",\"type\":1,\"moduleId\":\"body1\","
				+ "\"forms\":[{\"elementUid\":\"e_name\",\"filterFields\":[1],\"ope\":1}]}")));
		// The Map fragment is checked for null first, because the action reopens body1 and the map
		// may not exist yet.
		AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Map") != null
				&& map(activity).getMarkers().size() == 1);
		assertEquals("Louvre", activity.getMobyts().getMobytList().get(0).getContentByFieldId(1));
	}

	@Test
	public void aMediaStillWaitedForLoadsAndARemovedDownloadLetsTheNextOneStart() throws Exception {
		server = AppTestSupport.startServer(true);
		// MediasLoaderManager is tested on its own, with a bare activity as its context and no
		// main screen.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MediasLoaderManager loader = new MediasLoaderManager(activity);
		ImageElementView[] views = new ImageElementView[4];
		for (int i = 0; i < views.length; i++) {
			views[i] = new ImageElementView(activity, null);
		}
		// two views show media 1, one of them is recycled: the other still gets it
		loader.addRequest("1", 64, 64, views[0]);
		loader.addRequest("1", 64, 64, views[1]);
		// Removing the request from views[0] must not cancel media 1, because views[1] still waits
		// for it and turns visible once the media arrives.
		loader.removeRequest("1", 64, 64, views[0]);
		AppTestSupport.waitFor(() -> views[1].getVisibility() == View.VISIBLE);
		// one download at a time: removing the running one starts the one queued
		loader.addRequest("2", 64, 64, views[2]);
		loader.addRequest("3", 64, 64, views[3]);
		// Only one download runs at a time, so media 3 queues behind media 2; removing 2 must let
		// 3 start, or views[3] would never turn visible.
		loader.removeRequest("2", 64, 64, views[2]);
		AppTestSupport.waitFor(() -> views[3].getVisibility() == View.VISIBLE);
	}

	@Test
	public void requiredImageWithoutMediaFailsWithItsMessage() throws Exception {
		// Built from JSON with no activity or server: the element is required and has no media
		// yet.
		ElementFacade facade = ElementFacade.create(new JSONObject(
				"{\"uid\":\"e_pic\",\"type\":\"image\",\"width\":50,\"height\":50,\"required\":true}"));
		ElementViewInterface view = FacadeFactory.getElementView(RuntimeEnvironment.getApplication(), facade);
		StringBuilder error = new StringBuilder();
		assertFalse(view.validElement(error));
		// The message names the element uid, ends with a newline and is appended to the caller's
		// builder.
		assertEquals("This field is required: e_pic\n", error.toString());
		((ImageElementView) view).setSelectedMediaUid("4");
		assertTrue(view.validElement(new StringBuilder()));
	}

	@Test
	public void remoteModeDrawsTheSameBodyFromTheServer() throws Exception {
		// Starting with false makes the app fetch the package from the server, so the screen only
		// appears after the intent service has run.
		server = AppTestSupport.startServer(false);
		final MobyKMainActivity activity = Robolectric.buildActivity(MobyKMainActivity.class).setup().get();
		Intent started = AppTestSupport.nextStartedService(MBKMobydwarfIntentService.class);
		assertNotNull(started);
		// Android runs a started intent service: the host here only records it
		Robolectric.buildService(MBKMobydwarfIntentService.class, started).create().startCommand(0, 1);
		AppTestSupport.waitFor(() -> activity.getBodyModule() != null && activity.getHeaderModule() != null
				&& activity.getMobyts() != null && !map(activity).getMarkers().isEmpty());
		assertEquals("body1", activity.getBodyModule().getModule().getUid());
		assertEquals("MobyK Places", text(activity.getHeaderModule(), "h_title"));
		assertEquals(6, map(activity).getMarkers().size());
		final ImageView logo = (ImageView) activity.getHeaderModule().findViewWithTag("h_logo");
		// The header logo is awaited on its own, since it can still be empty when the header is
		// already drawn.
		AppTestSupport.waitFor(() -> logo.getDrawable() != null);
	}
}
