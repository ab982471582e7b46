package com.zenravel.client.android.mobyk.services.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.services.requestManager.CollectMobytRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;

/**
 * Gathers a form across a chain of collect actions into one MobytVo and sends it to the server on
 * the final step. It also receives that request's result as the task delegate.
 */
public class CollectFormManager implements RequestTaskDelegate {
	
	private MobytVo formMobyt;
	public static final String USER_COLLECTED_MOBYT_INTENT = MobyKBroadcastReceiver.generateUniqueKey() + "com.zenravel.client.android.mobyk.services.collect.USER_COLLECTED_MOBYT_INTENT";
	CollectActionVo collectAction;
	private String actualUserUid;
	private Context context;
	
	CollectMobytRequestTask collectManager;

	public CollectFormManager(Context context) {
		super();
		this.context=context;
	}
	
	public void collect(CollectActionVo action,String userUid){
		
		collectAction=action;
		actualUserUid=userUid;
		
		//if it's the first action, we reset the form mobyt (a first step that submits too)
		if(collectAction.isFirst()){
			formMobyt=null;
		}
		
		// The form lives between calls, so each NEXT step adds its mappings to the fields gathered
		// by earlier steps.
		if(formMobyt==null){
			formMobyt=new MobytVo(collectAction.getCollectElementMapping());
		}else{
			formMobyt.insertMapping(collectAction.getCollectElementMapping());
		}
		
		formMobyt.insertMapping(collectAction.getExtraMapping());
		
		formMobyt.insertMapping(action.getMobytMapping());
		
		// A NEXT step only triggers the post action. Nothing is sent until a step with another
		// post action type.
		if(collectAction.getPostActionType()==CollectActionVo.PostActionType.NEXT){
			next();
		}else{
			submit();
		}
		
	}
	
	private void next(){
		
		executePostAction();
		
	}
	
	private void submit(){
		MobyKActivity.sendShowLoaderIntent(context);
		//Cancel any pending request
		if (collectManager != null) {
			// The delegate is cleared before cancelling, so the old task has no delegate left to
			// report to.
			collectManager.delegate = null;
			collectManager.cancel(true);
			collectManager = null;
		}
		collectManager=new CollectMobytRequestTask(context);
		collectManager.delegate=this;
		collectManager.collectMobyt(MobyKActivity.currentApplicationId, collectAction.getFamId(), actualUserUid, formMobyt);	
	}
	
	private void executePostAction(){
		BroadcastUtils.doBroadcastParcelables(context,AppCommand.EXECUTE_POST_ACTION,new Parcelable[0]);
	}

	@Override
	public void receiveResult(String method, Object result) {
		
		MobyKActivity.sendStopLoaderIntent(context);
		
		if(method.equals("collect/send")){
			/////ON est dans le cas d'une action de type Collect/Submit/////
			/***		message submit     **/
			if(collectAction!=null&&collectAction.getMessageSubmit()!=null&&collectAction.getMessageSubmit().length()>0){
				BroadcastUtils.doBroadcastString(context, AppCommand.SEND_MESSAGE,collectAction.getMessageSubmit());
			}
			
			// The form is cleared only after a successful send. On error it is kept, so a retry of
			// a later step still sends the fields of the earlier steps.
			formMobyt=null;
			
			//clear cache
			context.sendBroadcast(new Intent(USER_COLLECTED_MOBYT_INTENT));
			executePostAction();
			
		}else if(method.equals("collect/media/upload")){
			
			/////ON est dans le cas d'une action de type Collect/Media/////
			/***		loadMediaPicker     **/
			
			BroadcastUtils.doBroadcastString(context, AppCommand.LOAD_MEDIA_PICKER,(String)result);
			
		}
		
	}

	@Override
	public void receiveError(String method, RequestTask.RequestTaskErrorType errorType) {
		
		MobyKActivity.sendStopLoaderIntent(context);
		
		if(collectAction!=null&&collectAction.getMessageError()!=null){
			BroadcastUtils.doBroadcastString(context, AppCommand.SEND_MESSAGE,collectAction.getMessageError());
		}
		
	}

}
