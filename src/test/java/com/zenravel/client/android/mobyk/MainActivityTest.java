/*
 * Boots the main activity through AppTestSupport against a local ApiServer and checks, using
 * reflection where members are private, that services are ready, that the header and body modules
 * carry the uids header and body1 and are attached with content, and that tracking starts its
 * service. It then reads the user id and the static device id, and starts the app a second time to
 * confirm that both stay the same. Finally it recreates an activity as after a rotation and checks
 * that a subclass activity reads the same user id.
 */
package com.zenravel.client.android.mobyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.MobyKMainActivity;
import com.zenravel.client.android.mobyk.services.tracking.TrackingDataCollectorService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

/**
 * The start: services bound, tracking started, ids kept, header and body of the local package shown,
 * and shown again after a rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Started fresh before each test and stopped after it, so every test meets a new server.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startShowsHeaderAndBodyOfTheLocalPackage() throws Exception {
		MobyKMainActivity activity = AppTestSupport.startApp();
		// hasServicesReady is not public and is declared on MobyKActivity, so it is looked up
		// there; getDeclaredMethod on the subclass would not find it.
		Method ready = MobyKActivity.class.getDeclaredMethod("hasServicesReady");
		ready.setAccessible(true);
		assertTrue((Boolean) ready.invoke(activity));
		assertEquals("header", activity.getHeaderModule().getModule().getUid());
		assertEquals("body1", activity.getBodyModule().getModule().getUid());
		assertNotNull(activity.getHeaderModule().getParent());
		assertTrue(activity.getHeaderModule().getChildCount() > 0);
		assertNotNull(activity.getBodyModule().getParent());
		// tracking is on in the shipped settings
		assertNotNull(AppTestSupport.nextStartedService(TrackingDataCollectorService.class));

		// The user id and the device id are kept across starts
		String userId	= userIdOf(activity);
		// deviceId is a static field, so it is read from the class rather than the instance; the
		// check below shows that it keeps its value across a second start in the same run.
		String deviceId	= MobyKMainActivity.deviceId;
		assertNotNull(userId);
		assertNotNull(deviceId);
		MobyKMainActivity second = AppTestSupport.startApp();
		assertEquals(userId, userIdOf(second));
		assertEquals(deviceId, MobyKMainActivity.deviceId);

		// made again from its saved state, as after a rotation, it shows its screen again
		ActivityController<MobyKMainActivity> turned = Robolectric.buildActivity(MobyKMainActivity.class).setup();
		// recreate is called only after the body module exists, so the saved state holds a built
		// screen rather than one still loading.
		AppTestSupport.waitFor(() -> turned.get().getBodyModule() != null);
		turned.recreate();
		AppTestSupport.waitFor(() -> turned.get().getBodyModule() != null && turned.get().getHeaderModule() != null);

		// and another activity of the application has the same user id
		assertEquals(userId, userIdOf(Robolectric.buildActivity(OtherActivity.class).create().get()));
	}

	/** A second activity of the application */
	public static class OtherActivity extends MobyKMainActivity {
	}

	/**
	 * Reads the private userId field declared on MobyKActivity, so it works for any subclass
	 * instance, which is how OtherActivity is checked.
	 */
	private String userIdOf(MobyKMainActivity activity) throws Exception {
		Field field = MobyKActivity.class.getDeclaredField("userId");
		field.setAccessible(true);
		return (String) field.get(activity);
	}
}
