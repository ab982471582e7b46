/*
 * Checks MobytRequestTask and HTTPMobytGenerator against a local ApiServer that each test starts
 * and stops. Every request gets a Recorder as its delegate, and the test polls until the Recorder
 * holds a result or an error. The search test asks for a filtered, sorted first page of two. It
 * then has the generator add the third matching mobyt to that same page. The failure test spoils
 * one server answer per request and expects exactly one error of the matching type and no result.
 */
package com.zenravel.client.android.mobyk;

import static org.junit.Assert.assertEquals;

import com.zenravel.client.android.mobyk.object.action.filter.FilterActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.FilterVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.SortActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.services.generator.http.HTTPMobytGenerator;
import com.zenravel.client.android.mobyk.services.requestManager.MobytRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

import apiserver.ApiServer;

/**
 * The app's request tasks against the API server stand-in: search with filter, sort and paging,
 * and the three error types.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// Besides starting the server, this resets the MobyKActivity statics and binds the local
		// generator services, so it has to run before any task is created.
		server = AppTestSupport.startServer(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void searchFiltersSortsAndAppendsTheNextPage() throws Exception {
		// Category (field 6) equals "r2", by date (field 3) descending: m6, m5, then m2 on page two
		FilterVo filter = new FilterVo(
				Collections.singletonList(new FilterActionVo(new JSONObject("{\"filterField\":6,\"ope\":1,\"value1\":{\"value\":\"r2\"}}"))),
				Collections.singletonList(new SortActionVo(new JSONObject("{\"sortField\":3,\"direction\":2}"))), null, null, "a1");
		// a search form without fields adds no filter
		filter.setForms(Collections.singletonList(new FormActionVo(new JSONObject("{\"elementUid\":\"e_name\"}"))));
		// Each request gets its own Recorder, so counts from one request never reach the wait of
		// another.
		final Recorder first = new Recorder();
		MobytRequestTask task = new MobytRequestTask(RuntimeEnvironment.getApplication());
		task.delegate = first;
		// Three mobyts match the filter, so the expected answer is the first two in date order
		// with a total of 3. This leaves exactly one mobyt for the next-page call.
		task.getMobyts(1, 1, 0, 2, null, filter, 1, null);
		// A count of 1 ends the wait on either a result or an error. After an error, results is
		// empty and get(0) fails the test.
		waitFor(first, 1);
		MobytListVo page = (MobytListVo) first.results.get(0);
		assertEquals(Arrays.asList("m6", "m5"), uids(page));
		assertEquals(3, page.getCountTotal());

		// The generator is built directly through Robolectric rather than bound. It gets the first
		// page, so it appends to that list instead of starting a new one.
		final HTTPMobytGenerator generator = Robolectric.buildService(HTTPMobytGenerator.class).create().get();
		generator.getNextMobyt(1, page, null, filter, 1);
		// The poll waits for three entries, not for a non-null result, so a result still holding
		// only the first page does not end the wait.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return generator.getResult() != null && generator.getResult().size() == 3;
			}
		});
		assertEquals(Arrays.asList("m6", "m5", "m2"), uids(generator.getResult()));
	}

	@Test
	public void failuresReachReceiveErrorOnceWithTheirType() throws Exception {
		// failures and types are parallel arrays, and index i pairs a spoil mode with the error it
		// must cause. "500" and "204" both give CONNEXION_ERROR, "notjson" gives PARSE_ERROR and
		// "refused" gives FALSE_RESULT_ERROR.
		String[] failures = { "500", "204", "notjson", "refused" };
		RequestTask.RequestTaskErrorType[] types = { RequestTask.RequestTaskErrorType.CONNEXION_ERROR, RequestTask.RequestTaskErrorType.CONNEXION_ERROR,
				RequestTask.RequestTaskErrorType.PARSE_ERROR, RequestTask.RequestTaskErrorType.FALSE_RESULT_ERROR };
		for (int i = 0; i < failures.length; i++) {
			// failNext waits until the app is quiet before arming the server, so the spoiled
			// answer reaches this round's request and not one left over from an earlier round.
			AppTestSupport.failNext(server, failures[i]);
			Recorder recorder = new Recorder();
			MobytRequestTask task = new MobytRequestTask(RuntimeEnvironment.getApplication());
			task.delegate = recorder;
			task.getMobyts(1, 1, 0, null, null, 1, null);
			waitFor(recorder, 1);
			// The mode is the assertion message, so a failure names the round. Comparing to a
			// one-element list also proves the error was delivered exactly once.
			assertEquals(failures[i], Collections.singletonList(types[i]), recorder.errors);
			assertEquals(failures[i], 0, recorder.results.size());
		}
	}

	/**
	 * Keeps the page's order, so the assertions check the sort as well as the members.
	 */
	private static List<String> uids(MobytListVo list) {
		List<String> uids = new ArrayList<String>();
		for (MobytVo m : list.getMobytList()) {
			uids.add(m.getUid());
		}
		return uids;
	}

	/**
	 * Results and errors are counted together, so a request that fails still ends the wait. A
	 * request that never answers fails after the 10 seconds of AppTestSupport.waitFor.
	 */
	private static void waitFor(final Recorder recorder, final int count) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return recorder.results.size() + recorder.errors.size() >= count;
			}
		});
	}

	/** Keeps what a request task hands to its delegate */
	private static class Recorder implements RequestTaskDelegate {
		/**
		 * Results in arrival order; the method name passed with each one is not kept.
		 */
		final List<Object> results = new ArrayList<Object>();
		final List<RequestTask.RequestTaskErrorType> errors = new ArrayList<RequestTask.RequestTaskErrorType>();

		@Override
		public void receiveResult(String method, Object result) {
			results.add(result);
		}

		@Override
		public void receiveError(String method, RequestTask.RequestTaskErrorType error) {
			errors.add(error);
		}
	}
}
