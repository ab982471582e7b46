/*
 * Provides the shared setup and waiting helpers of the app tests. startServer starts a local
 * ApiServer, points the app's system properties at it, resets the MobyKActivity statics and
 * registers binders so the app's bindService calls reach real service instances. startApp must
 * follow startServer, because the activity binds those services while it loads its modules.
 * waitFor is the single polling loop: it runs the main looper and sleeps, so callbacks posted by
 * real background threads get delivered. failNext builds on it to wait for quiet before spoiling
 * the server's next answer.
 */
package com.zenravel.client.android.mobyk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.MobyKMainActivity;
import com.zenravel.client.android.mobyk.services.collect.CollectService;
import com.zenravel.client.android.mobyk.services.generator.connect.MobyKBodyModuleGeneratorService;
import com.zenravel.client.android.mobyk.services.generator.connect.MobyKFooterModuleGeneratorService;
import com.zenravel.client.android.mobyk.services.generator.connect.MobyKHeaderModuleGeneratorService;
import com.zenravel.client.android.mobyk.services.generator.http.HTTPMobytGenerator;
import com.zenravel.client.android.mobyk.services.generator.local.LocalBodyGenerator;
import com.zenravel.client.android.mobyk.services.generator.local.LocalFooterGenerator;
import com.zenravel.client.android.mobyk.services.generator.local.LocalHeaderGenerator;
import com.zenravel.client.android.mobyk.services.referentiels.ReferentielsService;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/**
 * Helpers of the tests: the API server stand-in on a free port, the app started on it, and a wait
 * that runs the main looper while the app's background requests run on real threads.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Start the stand-in and point the app's settings at it; the app's statics start clean */
	public static ApiServer startServer(boolean localPackage) throws Exception {
		// Port 0 lets the server choose a free port. The seed file and the asset folder are
		// relative paths, so the tests have to run from the project directory.
		ApiServer server = ApiServer.start(0, new File("stubs/apiserver/seed.json"), new File("src/main/assets"));
		// The API URL includes the port chosen above, so it can only be set after the server has
		// started.
		System.setProperty("mobyk.solr.api", server.getApiUrl());
		System.setProperty("mobyk.application.uselocalpackage", localPackage ? "1" : "0");
		MobyKActivity.stylesheet		= null;
		MobyKActivity.currentTokenAuth	= null;
		// Android creates bound services after the activity's onCreate, which sets the application id
		MobyKActivity.currentApplicationId = 1;
		// The header, body and footer generators come either from the local package or from the
		// module generator services, and the choice follows the same flag written to the system
		// property.
		bindServices(localPackage ? new Class<?>[] { LocalHeaderGenerator.class, LocalBodyGenerator.class, LocalFooterGenerator.class }
				: new Class<?>[] { MobyKHeaderModuleGeneratorService.class, MobyKBodyModuleGeneratorService.class,
						MobyKFooterModuleGeneratorService.class });
		bindServices(new Class<?>[] { CollectService.class, ReferentielsService.class, HTTPMobytGenerator.class });
		return server;
	}

	/** Robolectric, the host here, creates the bound services and hands their binders on as Android would */
	@SuppressWarnings("unchecked")
	private static void bindServices(Class<?>[] classes) {
		Application app = RuntimeEnvironment.getApplication();
		for (Class<?> c : classes) {
			Intent intent	= new Intent(app, c);
			// The service is created with the same intent that is registered below, so onBind
			// receives what a real bind would pass. The cast is unchecked because the array holds
			// Class<?>.
			Service service	= Robolectric.buildService((Class<Service>) c, intent).create().get();
			// From here on, a bindService with an equal intent gets this instance's binder.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c),
					service.onBind(intent));
		}
	}

	public static MobyKMainActivity startApp() throws Exception {
		// setup() takes the activity through create, start and resume, but the modules arrive
		// asynchronously, hence the wait for the body and header modules.
		final MobyKMainActivity activity = Robolectric.buildActivity(MobyKMainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getBodyModule() != null && activity.getHeaderModule() != null;
			}
		});
		return activity;
	}

	/**
	 * Spoil the stand-in's next answer once the app's requests under way are answered and handled,
	 * so that the next request the app sends gets it
	 */
	public static void failNext(ApiServer server, String mode) throws Exception {
		// The AsyncTask pool is read as a ThreadPoolExecutor to get its active count and queue,
		// which the plain Executor type does not expose.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Idle at three polls in a row: a task handed to a thread still starting is not counted yet
		final int[] idlePolls = { 0 };
		// The counter goes up on each quiet poll and drops to 0 on any busy one. With polls 50 ms
		// apart, the sequence quiet, busy, quiet, quiet, quiet passes on the fifth poll, after
		// about 100 ms of unbroken quiet.
		waitFor(() -> (idlePolls[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle() ? idlePolls[0] + 1 : 0) >= 3);
		// Arming only after the quiet period keeps a request that was already under way from
		// taking the spoiled answer.
		server.setFailNext(mode);
	}

	/** The next service the app started of that class, null if none */
	public static Intent nextStartedService(Class<?> c) {
		Intent started;
		// Takes started-service intents one at a time and drops those of other classes until one
		// matches or none is left. Dropped and returned intents are consumed, so a later call does
		// not see them again.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !c.getName().equals(started.getComponent().getClassName())) {
		}
		return started;
	}

	/** Run the main looper until the condition holds, for 10 seconds at most */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms give the 10-second limit. Each round first drains the main looper,
		// so results posted from background threads are handled, and then sleeps so those threads
		// can progress.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The condition is checked once more after the loop, so a condition that becomes true
		// during the last sleep still passes.
		assertTrue("condition not reached", condition.call());
	}
}
