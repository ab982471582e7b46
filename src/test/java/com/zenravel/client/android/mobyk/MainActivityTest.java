package com.zenravel.client.android.mobyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenravel.client.android.mobyk.activity.MobyKMainActivity;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/**
 * The start: services bound, ids kept, header and body of the local package shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
		Method ready = activity.getClass().getSuperclass().getDeclaredMethod("hasServicesReady");
		ready.setAccessible(true);
		assertTrue((Boolean) ready.invoke(activity));
		assertEquals("header", activity.getHeaderModule().getModule().getUid());
		assertEquals("body1", activity.getBodyModule().getModule().getUid());
		assertNotNull(activity.getHeaderModule().getParent());
		assertTrue(activity.getHeaderModule().getChildCount() > 0);
		assertNotNull(activity.getBodyModule().getParent());
	}
}
