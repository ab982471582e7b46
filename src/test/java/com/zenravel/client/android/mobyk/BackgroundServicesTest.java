/*
 * Exercises the app's background pieces one at a time against a local ApiServer. These are
 * tracking sends and their retry after a restart, GCM registration and message notifications,
 * autocomplete suggestions driven by broadcasts, the localisation element's default place, and the
 * list cell's name text. Most tests start their service or view directly rather than the whole
 * app, and they wait on server records or task status. Only the autocomplete test starts the app,
 * because its list is added to the activity's layout.
 */
package com.zenravel.client.android.mobyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.accessory.view.ComboBoxListCellView;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.MobyKMainActivity;
import com.zenravel.client.android.mobyk.object.elements.form.LocalisationElementFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.object.tracking.TrackingActionVo;
import com.zenravel.client.android.mobyk.services.push.handler.GcmHandler;
import com.zenravel.client.android.mobyk.services.push.handler.GcmMessageHandler;
import com.zenravel.client.android.mobyk.services.tracking.TrackingDataCollectorService;
import com.zenravel.client.android.mobyk.view.AutoCompleteListView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import apiserver.ApiServer;

/**
 * Tracking, push, autocomplete, the localisation's default place and the list cell (referentiel
 * names in a label: ScreensTest's map cell). The localisation picker: CollectTest.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
	private ApiServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server	= AppTestSupport.startServer(true);
		app		= RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void trackedActionsReachTheStatsAndAnErrorKeepsThemForTheNextSendAfterARestart() throws Exception {
		// The 500 is armed before the first track, so the first service's only send fails.
		ServiceController<TrackingDataCollectorService> first = Robolectric.buildService(TrackingDataCollectorService.class).create();
		AppTestSupport.failNext(server, "500");
		track(first.get(), "a1");
		// Destroying this instance and creating a second one acts as a restart. The failed action
		// has to survive it to appear in the next send.
		first.destroy();
		TrackingDataCollectorService service = Robolectric.buildService(TrackingDataCollectorService.class).create().get();
		track(service, "a2");
		// The failed send was not recorded, so the single stored entry is the one made by the
		// second service.
		assertEquals(1, server.getStats().size());
		Map<String, Object> sent = (Map<String, Object>) server.getStats().get(0);
		Map<String, Object> user = (Map<String, Object>) sent.get("user");
		assertNotNull(user.get("@uid"));
		// On this first successful send the full user goes out with updateUser true. numberActions
		// is read through Number.doubleValue because the parsed JSON number may not be a Double.
		assertEquals(true, user.get("updateUser"));
		assertEquals(1.0, ((Number) ((Map<String, Object>) sent.get("session")).get("numberActions")).doubleValue(), 0);
		List<Object> actions = (List<Object>) sent.get("actions");
		// Two actions: the kept "a1" first and the new "a2" at index 1.
		assertEquals(2, actions.size());
		assertEquals("a2", ((Map<String, Object>) actions.get(1)).get("uid"));
		assertNotNull(((Map<String, Object>) actions.get(1)).get("sessionUid"));
		// sent once: the next send has only the new action and the short user
		track(service, "a3");
		// Index 1 is the third send. After one success the user goes out with updateUser false and
		// only the new action.
		sent = (Map<String, Object>) server.getStats().get(1);
		assertEquals(false, ((Map<String, Object>) sent.get("user")).get("updateUser"));
		assertEquals(1, ((List<Object>) sent.get("actions")).size());
	}

	/** Broadcast an action to the service as a sender would, and wait for its request */
	private void track(final TrackingDataCollectorService service, String uid) throws Exception {
		// The action travels in a broadcast, as another sender would deliver it, rather than
		// through a direct call on the service.
		Intent intent = new Intent(TrackingDataCollectorService.ACTION_TRACKING);
		intent.putExtra(TrackingDataCollectorService.ACTION_EXTRA, new TrackingActionVo(1, uid));
		app.sendBroadcast(intent);
		// The private trackingRequest field is read by reflection, and the wait lasts until that
		// task reaches FINISHED.
		final Field field = TrackingDataCollectorService.class.getDeclaredField("trackingRequest");
		field.setAccessible(true);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(service);
				return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		// Clearing the field makes the next track call wait for its own request and not stop at
		// this finished one.
		field.set(service, null);
	}

	@Test
	public void gcmRegistrationSendsTheTokenAndAMessageBecomesANotification() throws Exception {
		// The device id is set before the registration because the server stores the token under
		// it.
		MobyKActivity.deviceId = "device1";
		Intent registration = new Intent(GcmHandler.REGISTRATION_ACTION).putExtra("registration_id", "token1");
		new GcmMessageHandler().onReceive(app, registration);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "token1".equals(server.getDeviceTokens().get("device1"));
			}
		});
		// The registration id is also kept locally by GcmHandler.
		assertEquals("token1", GcmHandler.getRegistrationId(app));

		Intent message = new Intent(GcmHandler.RECEIVE_ACTION).putExtra("title", "News").putExtra("message", "Hello");
		// The message is turned into a notification without waiting, so the notifications can be
		// read right away.
		new GcmMessageHandler().onReceive(app, message);
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("News", shadowOf(notifications.get(0)).getContentTitle());
		assertEquals("Hello", shadowOf(notifications.get(0)).getContentText());
	}

	@Test
	public void typedTextListsTheSuggestionsAndAnEmptyTextRemovesThem() throws Exception {
		final MobyKMainActivity activity = AppTestSupport.startApp();
		sendChangeString("jar");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AutoCompleteListView list = findAutoComplete(activity);
				return list != null && list.getChildCount() > 0;
			}
		});
		AutoCompleteListView list = findAutoComplete(activity);
		// The seed data gives exactly one suggestion for "jar".
		assertEquals(1, list.getChildCount());
		assertEquals("Jardin du Luxembourg", ((TextView) list.getChildAt(0)).getText().toString());
		sendChangeString("");
		// Removing the list needs no server round trip; running the looper once is enough.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(findAutoComplete(activity));
	}

	private void sendChangeString(String text) {
		app.sendBroadcast(new Intent(AutoCompleteListView.CHANGE_STRING).putExtra("STRING_CHANGE_ACTION", text)
				.putExtra("FIELD_ID_EXTRA", 1));
	}

	private static AutoCompleteListView findAutoComplete(Activity activity) {
		// Only the direct children of the content frame's first child are searched, because that
		// is where the suggestion list is added.
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof AutoCompleteListView) {
				return (AutoCompleteListView) content.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void theDefaultLocalisationIsStaticOrTheUserPosition() throws Exception {
		LocalisationElementFacade fixed = new LocalisationElementFacade(new JSONObject(
				"{\"uid\":\"l1\",\"type\":\"localisation\",\"localisation\":{\"selection\":{\"isStatic\":true,\"value\":\"48.85,2.35\"}}}"));
		// With isStatic true, the value is read as latitude then longitude, so "48.85,2.35" gives
		// latitude 48.85.
		assertEquals(48.85, fixed.getDefaultSelectedLocalisation(app).latitude, 1e-9);

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.76);
		here.setLongitude(4.83);
		// The USER_POSITION value below takes the last known GPS fix set here.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		LocalisationElementFacade user = new LocalisationElementFacade(new JSONObject(
				"{\"uid\":\"l2\",\"type\":\"localisation\",\"localisation\":{\"selection\":{\"isStatic\":true,\"value\":\"USER_POSITION\"}}}"));
		// A longitude of 4.83 can only come from the GPS fix, which proves the value text was not
		// parsed for this element.
		assertEquals(4.83, user.getDefaultSelectedLocalisation(app).longitude, 1e-9);
	}

	@Test
	public void theListCellShowsTheItemNameRewrittenOnlyOnANewUid() throws Exception {
		ComboBoxListCellView cell = new ComboBoxListCellView(app);
		// The cell's first child is the name label.
		TextView name = (TextView) cell.getChildAt(0);
		cell.updateContent(new ItemReferentielVo(new JSONObject("{\"uid\":\"r1\",\"name\":\"Museum\"}")), false);
		assertEquals("Museum", name.getText().toString());
		// Same uid "r1" with a new name and the flag true: the label keeps "Museum".
		cell.updateContent(new ItemReferentielVo(new JSONObject("{\"uid\":\"r1\",\"name\":\"Other\"}")), true);
		assertEquals("Museum", name.getText().toString());
		cell.clearContent();
		// clearContent puts back the "Tous" text. The next update with the same uid writes the
		// name again, so clearing also forgets the uid.
		assertEquals("Tous", name.getText().toString());
		cell.updateContent(new ItemReferentielVo(new JSONObject("{\"uid\":\"r1\",\"name\":\"Museum\"}")), false);
		assertEquals("Museum", name.getText().toString());
	}
}
