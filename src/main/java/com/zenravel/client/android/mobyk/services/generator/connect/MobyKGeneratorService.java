/*
 * Abstract Android service base that doubles as a broadcast listener: subclasses fill filter, then
 * setActivityToOn registers a MobyKBroadcastReceiver built on it and setActivityToOff unregisters
 * it. The inActivity flag pairs those two calls, so going through them never registers or
 * unregisters twice. doBroadcast sends commands out as intents carrying a parcel list and an
 * opcode. Most listener callbacks throw UnsupportedOperationException, so a subclass must override
 * the ones its filter delivers. A set of pending download uids decides when the service is ready
 * to load.
 */
package com.zenravel.client.android.mobyk.services.generator.connect;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;
import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiverListener;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.applications.ApplicationListVo;
import com.zenravel.client.android.mobyk.object.modules.FooterModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.HeaderModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.ModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.submodules.EmptyModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.submodules.SubHeaderModuleFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielListVo;
import com.zenravel.client.android.mobyk.object.templates.StylesheetVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class MobyKGeneratorService extends Service implements MobyKBroadcastReceiverListener {
	
	private static String TAG="MobyKGeneratorService";
	
	protected IntentFilter filter;
	protected AppCommand command;
	protected boolean inActivity=false;
	
	private Set<String> dlWaiting = new HashSet<String>();
	

	protected MobyKBroadcastReceiver mMSReceiver;
	
	@Override
	public void onCreate() {
		
		// Starts with no actions; doAddReceiver later registers the receiver with this same filter
		// object.
		filter=new IntentFilter();
		
		super.onCreate();
	}
	
	/**
	 * Builds a new receiver on every call and replaces mMSReceiver, so it should be reached
	 * through setActivityToOn while no earlier registration is live.
	 */
	protected void doAddReceiver(){
		mMSReceiver = new MobyKBroadcastReceiver(this);
		registerReceiver(mMSReceiver, filter);
	}
	
	/**
	 * The extra "object" always holds a list, which is empty when objectsVo is null or empty, and
	 * "opcode" holds the command itself; the intent action is the command's filter string.
	 */
	public void doBroadcast(AppCommand command,Parcelable[] objectsVo){
		
		Intent intent= new Intent(command.getFilter());
		
		ArrayList<Parcelable> parcels=new ArrayList<Parcelable>();
		if(objectsVo!=null){
			for(int index=0;index<objectsVo.length;index++){
				parcels.add(objectsVo[index]);
			}
		}
		intent.putParcelableArrayListExtra("object", parcels);
		intent.putExtra("opcode", command);
		
		sendBroadcast(intent);

	}
	
	protected void removeReceiver(){
		
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, which is why callers go through setActivityToOff.
		unregisterReceiver(mMSReceiver);
	}
	
	
	@Override
	public void onDestroy() {
		
		// Unregisters the receiver if it is still on, so a destroyed service leaves no
		// registration behind.
		setActivityToOff();
		
		super.onDestroy();
	}
	
	
	//Activity Management
	protected void setActivityToOn(){
		
		// Only the first call after an off state registers; repeated calls do nothing.
		if(!inActivity){
			doAddReceiver();
			inActivity=true;
		}
		
	}
	
	protected void setActivityToOff(){
		// Mirrors setActivityToOn: only unregisters when a registration made through it is live.
		if(inActivity){
			removeReceiver();
			inActivity=false;
		}
		
	}
	
	
	public boolean isInActivity(){
		return inActivity;
	}
	
	
	//Implementation for our controller receiver
	//////////////////////////////////////////////////////////
	/////Needed implementation for a Generator controller/////
	//////////////////////////////////////////////////////////

	@Override
	public void receiveJoinApplication() {
		// This and most callbacks below throw unless a subclass overrides them, so an unexpected
		// message that reaches a generator fails loudly instead of passing unnoticed.
		throw new UnsupportedOperationException();
		
	}

	/**
	 * Unlike its neighbours this callback is empty, so footer modules delivered here are dropped
	 * without error.
	 */
	@Override
	public void receiveFooterModule(FooterModuleFacade moduleFooter) {
		
	}

	@Override
	public void receiveModule(ModuleFacade moduleFacade) {
		throw new UnsupportedOperationException();
		
	}
	
	

	@Override
	public void receiveFooterModuleFacade(FooterModuleFacade footerFacade) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void receiverSkin(int uid, String pathSkin) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void receiveHeaderModuleFacade(HeaderModuleFacade headerFacade) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void receiveBodyModuleFacade(ModuleFacade module) {
		throw new UnsupportedOperationException();
		
	}

	////////////////////////////////////////////////////////////////////////////////////////
	/////Needed implementation for a MobytList/SuperList/StickyHeader controller/////
	////////////////////////////////////////////////////////////////////////////////////
	public void receiveMobytList() {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void receiveApplicationTemplate(StylesheetVo stylesheet) {
		throw new UnsupportedOperationException();
		
	}
	
	@Override
	public void receiveCompleteMobytList() {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void receiveMobytListFacadeError() {
		throw new UnsupportedOperationException();
		
	}
	
	////////////////////////////////////////////////////////
	/////Needed implementation for a mobyk controller/////
	//////////////////////////////////////////////////////
	
	@Override
	public void receiveApplicationIsUpdated() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void receiveSubHeaderModuleFacade(SubHeaderModuleFacade module) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void receiveEmptyModuleFacade(EmptyModuleFacade module) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void executePostAction() {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void receiveReferentiel(ReferentielListVo referentielListFacade) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void loadMediaPicker(String result) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void receiveLoginFailed() {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void receiveSendMessage(String message) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void receiveUserApplications(ApplicationListVo object) {
		throw new UnsupportedOperationException();
		
	}
	
	public void addDlWaiting(String uid){
		// dlWaiting is a set, so a uid added twice is held once and a single removeDlWaiting
		// clears it.
		dlWaiting.add(uid);
	}
	
	public void removeDlWaiting(String uid){
		
		dlWaiting.remove(uid);
		
	}
	
	public boolean containDlWaiting(String uid){
		
		return dlWaiting.contains(uid);
		
	}
	
	public boolean isReadyToLoad(){
		
		// True whenever no uid is pending, including before anything was ever added.
		return dlWaiting.isEmpty();
		
	}
	
	public void resetCall(){
		// Only switches the receiver off; uids in dlWaiting stay as they are.
		setActivityToOff();
	}


}
