package com.zenravel.client.android.mobyk.services.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;

/**
 * Command run by an {@link AbstractActionService} for one type of action: it reads the action,
 * sends its request task and deals with the answer.
 */
public interface ActionCommandInterface {

	/**
	 * @return	the name of the command
	 */
	String getName();

	/**
	 * Keep the activity and the action, and read the form values the request needs
	 * @return	false when the request must not be sent
	 */
	boolean prepareToExecute(MobyKActivity root, ActionVo action);

	/**
	 * @return	the request task class, built with its (Context) constructor
	 */
	Class<?> getManagerClass();

	/**
	 * Send the request through the given task
	 */
	void sendRequest(MobyApiRequestTask manager);

	/**
	 * Called with the answer of the request
	 */
	void dealSuccess(Object result);

	/**
	 * Called when the request failed
	 */
	void dealError();
}
