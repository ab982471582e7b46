/*
 * Tests the collect flow through "form1", opened from the second marker of the map. setUp starts
 * the server, starts the app and opens the form, remembering the selected mobyt for later checks.
 * Tests fill elements by tag and trigger collect actions through buttons or executeAction. They
 * then wait on the server's collected records and read fields by uid with field(). The Geocoder
 * shadow answers the localisation picker's searches from a static list of places, and pickerView
 * finds the picker's controls by class and text.
 */
package com.zenravel.client.android.mobyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zenravel.client.android.mobyk.accessory.LocalisationAccessoryActivity;
import com.zenravel.client.android.mobyk.activity.MobyKMainActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ImageElementView;
import com.zenravel.client.android.mobyk.view.element.LocalisationElementView;
import com.zenravel.client.android.mobyk.view.module.MobyKAdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;

/**
 * Collect: the form body "form1" opened from a mobyt of the map, sent to collect/send, photos and
 * the place picked in the localisation picker.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
	private ApiServer server;
	private MobyKMainActivity activity;
	private MobytVo selected;

	@Before
	public void setUp() throws Exception {
		// The order matters: openForm needs the app's map, and it sets selected, which the first
		// test reads.
		server		= AppTestSupport.startServer(true);
		activity	= AppTestSupport.startApp();
		openForm();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void submitPostsTheMappedFieldsAndASearchFindsTheNewMobyt() throws Exception {
		type("e_name", "Tour Eiffel");
		type("e_desc", "Iron tower");
		click("b_collect");
		waitCollected(1);
		Map<String, Object> sent = server.getCollected().get(0);
		// The family id is read through Number, because the parsed JSON type is not fixed.
		assertEquals(1L, ((Number) sent.get("@famId")).longValue());
		assertEquals("Tour Eiffel", field(sent, 1).get("value"));
		assertEquals("Iron tower", field(sent, 2).get("value"));
		// Field 4 holds the localisation element's preselected place, sent even though the test
		// never touches it.
		assertEquals("48.8566,2.3522", field(sent, 4).get("value"));
		// Field 6 is a values list whose first entry equals the selected mobyt's field 6, so the
		// form carries data of the mobyt it was opened from.
		assertEquals(selected.getContentByFieldId(6), String.valueOf(((List<?>) field(sent, 6).get("values")).get(0)));
		// the post action shows the map again; back at the first map, its search (cached at the start,
		// cleared by the collect) finds the sent mobyt
		final String uid = (String) sent.get("@uid");
		// The first back press returns to form1 and the second to the root body1, whose refreshed
		// search must include the new uid.
		waitBody("body1");
		activity.onBackPressed();
		waitBody("form1");
		activity.onBackPressed();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.bodyIsRoot() && activity.getBodyModule().getModule().getUid().equals("body1")
						&& activity.getMobyts() != null && uids(activity.getMobyts().getMobytList()).contains(uid);
			}
		});
		// The success dialog is still the latest one, so it can be read after the navigation.
		assertEquals("Place saved", message());
	}

	@Test
	public void nextThenSubmitSendsTheFieldsOfBothSteps() throws Exception {
		type("e_name", "Step one");
		// A first step with NEXT sends nothing. It keeps field 1 and its post action opens form1
		// again.
		activity.executeAction(ActionVo.create(new JSONObject("{\"uid\":\"s1\",\"type\":5,\"famId\":1,\"isFirst\":true,"
				+ "\"postActionType\":\"NEXT\",\"collectElementMapping\":[{\"fieldId\":1,\"elementUid\":\"e_name\"}],"
				+ "\"postAction\":{\"uid\":\"p\",\"type\":1,\"moduleId\":\"form1\"}}")));
		// The old view instance is kept so that a different instance under the same tag shows the
		// body was rebuilt.
		final View oldName = activity.getBodyModule().findViewWithTag("e_name");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getBodyModule().findViewWithTag("e_name") != oldName;
			}
		});
		assertTrue(server.getCollected().isEmpty());
		type("e_desc", "Step two");
		// The second step is not first and has SUBMIT, so one record carries the kept field 1,
		// field 2 from this form and the fixed value of extraMapping for field 3.
		activity.executeAction(ActionVo.create(new JSONObject("{\"uid\":\"s2\",\"type\":5,\"famId\":1,\"isFirst\":false,"
				+ "\"postActionType\":\"SUBMIT\",\"collectElementMapping\":[{\"fieldId\":2,\"elementUid\":\"e_desc\"}],"
				+ "\"extraMapping\":[{\"fieldId\":3,\"value\":\"2024-06-01 10:00:00\"}]}")));
		waitCollected(1);
		Map<String, Object> sent = server.getCollected().get(0);
		assertEquals("Step one", field(sent, 1).get("value"));
		assertEquals("Step two", field(sent, 2).get("value"));
		assertEquals("2024-06-01 10:00:00", field(sent, 3).get("value"));
	}

	@Test
	public void refusedCollectShowsTheErrorAndARetrySendsTheSameFields() throws Exception {
		type("e_name", "Retried");
		AppTestSupport.failNext(server, "refused");
		click("b_collect");
		// A refused collect adds no record, so the wait is on the error dialog instead.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		assertEquals("The place could not be saved", message());
		assertTrue(server.getCollected().isEmpty());
		assertEquals("form1", activity.getBodyModule().getModule().getUid());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// another one-step form sends its own fields alone
		type("e_desc", "Other form");
		// isFirst true starts a new collect, so the pending "Retried" fields stay out of this
		// record.
		activity.executeAction(ActionVo.create(new JSONObject("{\"uid\":\"s3\",\"type\":5,\"famId\":1,\"isFirst\":true,"
				+ "\"postActionType\":\"SUBMIT\",\"collectElementMapping\":[{\"fieldId\":2,\"elementUid\":\"e_desc\"}]}")));
		waitCollected(1);
		assertEquals("Other form", field(server.getCollected().get(0), 2).get("value"));
		assertFalse(server.getCollected().get(0).toString().contains("Retried"));
		// form1 still shows its values, so the retry sends "Retried" and the default place again,
		// as the second record.
		click("b_collect");
		waitCollected(2);
		assertEquals("Retried", field(server.getCollected().get(1), 1).get("value"));
		assertEquals("48.8566,2.3522", field(server.getCollected().get(1), 4).get("value"));
	}

	@Test
	public void photoResultIsUploadedAndPutOnTheImageElement() throws Exception {
		click("e_photo");
		// Clicking the image element starts an activity for a result; that intent is answered
		// below.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF00FF00);
		// The result is sent back on the camera intent with the bitmap as the "data" extra.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		final ImageElementView image = (ImageElementView) activity.getBodyModule().findViewWithTag("e_photo");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The content becomes the media id only once the upload has finished.
				return image.getContent() != null;
			}
		});
		assertNotNull(server.getMedia(image.getContent()));
		// assertSame checks that the element shows the very bitmap that was returned, not a copy.
		assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, image.getVisibility());
		type("e_name", "With photo");
		click("b_collect");
		waitCollected(1);
		// Field 5 sends the uploaded media's id.
		assertEquals(image.getContent(), field(server.getCollected().get(0), 5).get("value"));
	}

	@Test
	@Config(shadows = GeocoderShadow.class)
	public void localisationElementPreselectsItsPlaceInThePickerAndSendsThePickedOne() throws Exception {
		LocalisationElementView place = (LocalisationElementView) activity.getBodyModule().findViewWithTag("e_place");
		place.performClick();
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The picker receives the preselected place as the first Address of "referentiel_values".
		assertEquals(48.8566, ((Address) open.getParcelableArrayListExtra("referentiel_values").get(0)).getLatitude(), 1e-9);
		// made again, as after a rotation
		LocalisationAccessoryActivity picker = Robolectric.buildActivity(LocalisationAccessoryActivity.class, open).setup()
				.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap map = ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentByTag("test")).getMap();
		// One marker, at the preselected place.
		assertEquals(1, map.getMarkers().size());
		assertEquals(2.3522, map.getMarkers().get(0).getPosition().longitude, 1e-9);
		// the geocoder finding nothing, for a drag or for a name, adds no marker
		map.dragMarker(map.getMarkers().get(0), new LatLng(0, 0));
		EditText search = (EditText) pickerView(picker, EditText.class, null);
		search.setText("nowhere");
		// "nowhere" matches no locality, so getFromLocationName answers null.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, map.getMarkers().size());
		// a name search in the picker, then its submit
		GeocoderShadow.places.add(address(45.76, 4.83, "Lyon"));
		search.setText("lyon");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Button select = (Button) pickerView(picker, Button.class, "SELECT THIS LOCATION");
		// shown whole in its window: no system bar pushes it out
		Rect shown = new Rect();
		assertTrue(select.getGlobalVisibleRect(shown));
		assertEquals(select.getWidth() + "x" + select.getHeight(), shown.width() + "x" + shown.height());
		select.performClick();
		// A cancelled result leaves the element's place unchanged.
		shadowOf(activity).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertEquals("48.8566,2.3522", place.getContent());
		// The picker's own result code and intent are then delivered, which changes the label and
		// the value sent in field 4.
		shadowOf(activity).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Lyon", place.getText().toString());
		click("b_collect");
		waitCollected(1);
		assertEquals("45.76,4.83", field(server.getCollected().get(0), 4).get("value"));
	}

	/**
	 * The geocoder, a host: Robolectric's shadow answers no name search on this SDK, so this one
	 * answers the places of that locality; without a match, or for a position, it answers null as
	 * a geocoder without a backend does
	 */
	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		/**
		 * The list is static and never cleared, so places added in one test stay for later ones in
		 * the same JVM.
		 */
		static List<Address> places = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max, double lowLat, double lowLng, double upLat,
				double upLng) {
			List<Address> found = new ArrayList<Address>();
			for (Address place : places) {
				// Stops adding once max matches are found; a locality matches regardless of case.
				if (found.size() < max && place.getLocality().equalsIgnoreCase(name)) {
					found.add(place);
				}
			}
			// No match gives null rather than an empty list.
			return found.isEmpty() ? null : found;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return null;
		}
	}

	private static Address address(double lat, double lng, String locality) {
		Address address = new Address(Locale.FRANCE);
		address.setLatitude(lat);
		address.setLongitude(lng);
		address.setLocality(locality);
		return address;
	}

	/** The first view of the class (with the text if given) of the picker's layout */
	private static View pickerView(Activity picker, Class<?> type, String text) {
		// Only the direct children of the picker's root layout are searched. An AssertionError
		// ends the test when nothing matches.
		ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
				return v;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** From the map: tap the second marker, then the cell, whose action opens form1 */
	private void openForm() throws Exception {
		// Markers appear once the search answers, and at least two are needed to tap index 1.
		final GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("Map")).getMap();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.getMarkers().size() > 1;
			}
		});
		map.clickMarker(map.getMarkers().get(1));
		// The mobyt at index 1 is taken as the one behind marker 1, so later field checks depend
		// on markers and mobyts sharing their order.
		selected = activity.getMobyts().getMobytList().get(1);
		// The first MobyKAdapterView found in the body is the cell that the marker tap filled.
		View cell = find(activity.getBodyModule());
		assertFalse(cell == null);
		cell.performClick();
		waitBody("form1");
	}

	private void waitBody(final String uid) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait also requires the mobyts to be loaded, because several callers read
				// them right after it.
				return activity.getBodyModule().getModule().getUid().equals(uid) && activity.getMobyts() != null;
			}
		});
	}

	private static List<String> uids(List<MobytVo> mobyts) {
		List<String> uids = new ArrayList<String>();
		for (MobytVo mobyt : mobyts) {
			uids.add(mobyt.getUid());
		}
		return uids;
	}

	/**
	 * Depth-first and pre-order: a view that is itself a MobyKAdapterView is returned before its
	 * children are searched.
	 */
	private static View find(View view) {
		if (view instanceof MobyKAdapterView) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void type(String uid, String text) {
		((ElementViewInterface) activity.getBodyModule().findViewWithTag(uid)).setContent(text);
	}

	private void click(String uid) {
		activity.getBodyModule().findViewWithTag(uid).performClick();
	}

	private void waitCollected(final int count) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// ">=" keeps the wait ending even when more records than expected have arrived.
				return server.getCollected().size() >= count;
			}
		});
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog was ever shown.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> field(Map<String, Object> mobyt, int uid) {
		// Every entry of "mobytFields" wraps its data under "mobytField". The "@uid" value is
		// compared as an int, and a missing uid fails with the whole mobyt in the message.
		for (Object f : (List<Object>) mobyt.get("mobytFields")) {
			Map<String, Object> field = (Map<String, Object>) ((Map<String, Object>) f).get("mobytField");
			if (((Number) field.get("@uid")).intValue() == uid) {
				return field;
			}
		}
		throw new AssertionError("no field " + uid + " in " + mobyt);
	}
}
