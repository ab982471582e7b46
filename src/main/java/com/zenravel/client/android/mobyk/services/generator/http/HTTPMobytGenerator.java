/*
 * Bound, same-process service that fetches paged mobyt lists over HTTP and keeps them in a small
 * in-memory cache keyed by the current filter. A caller invokes getMobytFamilyWithFields or
 * getNextMobyt, waits for the MOBYT_LIST_FACADE broadcast, then reads the list through getResult.
 * At most one MobytRequestTask runs: starting a request detaches and cancels the previous one, and
 * receiveResult appends each page to mobyts and stores it under generateKey. The whole cache is
 * emptied when CollectFormManager broadcasts USER_COLLECTED_MOBYT_INTENT after a collect send.
 */
package com.zenravel.client.android.mobyk.services.generator.http;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.action.filter.FilterVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.client.android.mobyk.services.collect.CollectFormManager;
import com.zenravel.client.android.mobyk.services.generator.api.MobytGeneratorInterface;
import com.zenravel.client.android.mobyk.services.requestManager.MobytRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HTTPMobytGenerator extends Service implements
		MobytGeneratorInterface, RequestTaskDelegate {
	private static final String TAG = "com.zenravel.client.android.mobyk.services.generator.http.HTTPMobytGenerator";

	/**
	 * The size check runs before each store and clears only once size exceeds 10, so the map can
	 * reach 11 lists; the next store then empties it and leaves 1.
	 */
	private static int MAX_CACHE_MOBYT_LIST = 10;

	/**
	 * The list being built; it is also the cache value, so appending a page updates the cached
	 * entry too.
	 */
	protected MobytListVo mobyts;

	MobytRequestTask task;
	GeoPositionManager geoPosition;

	Map<String, MobytListVo> cache = new HashMap<String, MobytListVo>();

	/**
	 * generateKey reads this, so it must be set before any cache lookup or store.
	 */
	private FilterVo actualFilter;

	// Binder given to clients
	private final IBinder mBinder = new HTTPMobytGeneratorServiceBinder();

	private BroadcastReceiver clearCacheBroadcastReceiver;

	/**
	 * Class used for the client Binder. Because we know this service always
	 * runs in the same process as its clients, we don't need to deal with IPC.
	 */
	public class HTTPMobytGeneratorServiceBinder extends Binder {
		public HTTPMobytGenerator getService() {
			// Return this instance of HTTPMobytGenerator so clients can call
			// public methods
			return HTTPMobytGenerator.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		geoPosition = new GeoPositionManager(this);
		geoPosition.start();

		// A completed collect send invalidates every list, so the next request goes back to the
		// server.
		clearCacheBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				clearAllCache();
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(CollectFormManager.USER_COLLECTED_MOBYT_INTENT);

		registerReceiver(clearCacheBroadcastReceiver, filter);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		unregisterReceiver(clearCacheBroadcastReceiver);

		geoPosition.stop();

		// Cancelled and detached so a late reply cannot reach receiveResult on a destroyed
		// service.
		if (task != null) {
			task.cancel(true);
			task.delegate = null;
			task = null;
		}
		super.onDestroy();
	}

	/*********************************************************************************
	 * //Needed implementation for a Generator controller
	 *******************************************************************************/

	@Override
	@Deprecated
	public void getMobytFamilyWithFields(int applicationId, int famId,
			Integer[] fields, FilterVo actionFilter) {
		// Deprecated form that defaults roleId to 1.
		this.getMobytFamilyWithFields(applicationId, famId, fields,
				actionFilter, 1);
	}

	@Override
	public void getMobytFamilyWithFields(int applicationId, int famId,
			Integer[] fields, FilterVo actionFilter, int roleId) {

		// Detaching the old task first keeps a reply for the previous filter from being stored
		// under the new key.
		if (task != null) {
			task.delegate = null;
			task.cancel(true);
			task = null;
		}

		actualFilter = actionFilter;

		// Cleared so the first page of a fresh request replaces, rather than extends, an older
		// list.
		mobyts = null;

		// A cache hit answers with the same broadcast a network reply would send, without a
		// request; a miss fetches from offset 0.
		if (cache.containsKey(generateKey())) {
			mobyts = cache.get(generateKey());
			this.doBroadcast(AppCommand.MOBYT_LIST_FACADE, new Parcelable[0]);
		} else {
			getMobytFamilyWithFields(applicationId, famId, fields,
					actionFilter, 0, roleId);
		}
	}

	/**
	 * offset is the count of mobyts already held; the request also carries the current location
	 * from geoPosition.
	 */
	private void getMobytFamilyWithFields(int applicationId, int famId,
			Integer[] fieldsIds, FilterVo actionFilter, int offset, int roleId) {

		if (task != null) {
			task.delegate = null;
			task.cancel(true);
			task = null;
		}

		task = new MobytRequestTask(this);
		task.delegate = this;
		task.getMobyts(applicationId, famId, offset, fieldsIds, actionFilter,
				roleId, geoPosition.getActualLocation());
	}
	
	private String generateKey(){
		// Key is the action id alone, or action id, slash and mobyt uid when the filter has a
		// mobyt: action "12" with uid "ab" gives "12/ab". actualFilter must be non-null here.
		return actualFilter.getMobyt()!=null?actualFilter.getActionId()+"/"+actualFilter.getMobyt().getUid():actualFilter.getActionId();
	}

	@Override
	@Deprecated
	public void getNextMobyt(int applicationId, MobytListVo lastList,
			Integer[] fieldsIds, FilterVo actionFilter) {
		this.getNextMobyt(applicationId, lastList, fieldsIds, actionFilter, 1);
	}

	@Override
	public void getNextMobyt(int applicationId, MobytListVo lastList,
			Integer[] fieldsIds, FilterVo actionFilter, int roleId) {

		// Keeps lastList as mobyts so the reply is appended, and uses its size as offset: with 20
		// mobyts held, the request starts at offset 20.
		mobyts = lastList;
		actualFilter = actionFilter;
		getMobytFamilyWithFields(applicationId, lastList.getFamId(), fieldsIds,
				actionFilter, lastList.getMobytList().size(), roleId);
	}

	@Override
	public void receiveResult(String callingMethod, Object object) {
		// A null reply leaves mobyts unchanged; with no earlier list it stays null and nothing is
		// cached.
		if (mobyts == null) {
			mobyts = (MobytListVo) object;
		} else if (object != null) {
			mobyts.addMobyts((MobytListVo) object);
		}

		if (mobyts != null) {
			if (cache.size() > MAX_CACHE_MOBYT_LIST) {
				cache.clear();
			}
			// The whole accumulated list is stored, so a later cache hit returns every page loaded
			// so far.
			cache.put(generateKey(), mobyts);
		}

		this.doBroadcast(AppCommand.MOBYT_LIST_FACADE, new Parcelable[0]);

	}

	@Override
	public MobytListVo getResult() {
		return mobyts;
	}

	@Override
	public void clearResult() {
		mobyts = null;
	}

	@Override
	public void receiveError(String callingMethod,
			RequestTask.RequestTaskErrorType errorType) {
		this.doBroadcast(AppCommand.MOBYT_LIST_FACADE_ERROR, new Parcelable[0]);

		// After the error broadcast, a null result still runs: any current list is re-cached and
		// MOBYT_LIST_FACADE is sent as well.
		receiveResult(callingMethod, null);

	}

	public void doBroadcast(AppCommand command, Parcelable[] objectsVo) {

		Intent intent = new Intent(command.getFilter());

		ArrayList<Parcelable> parcels = new ArrayList<Parcelable>();
		if (objectsVo != null) {
			for (int index = 0; index < objectsVo.length; index++) {
				parcels.add(objectsVo[index]);
			}
		}
		// Any exception while filling or sending the intent is printed and swallowed, so it never
		// reaches the caller.
		try {
			intent.putParcelableArrayListExtra("object", parcels);
			intent.putExtra("opcode", command);

			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearCache(FilterVo filterIn) {
		// Replacing actualFilter also makes filterIn the key that the next receiveResult stores
		// under.
		actualFilter = filterIn;
		cache.remove(generateKey());
	}

	@Override
	public void clearAllCache() {
		cache.clear();
	}

}
