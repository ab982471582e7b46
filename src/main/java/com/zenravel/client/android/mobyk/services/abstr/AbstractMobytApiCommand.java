/*
 * Base for action commands: prepareToExecute stores the activity and the action in fields that the
 * subclass methods sendRequest, dealSuccess and dealError read later.
 */
package com.zenravel.client.android.mobyk.services.abstr;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;

/**
 * Command sending one request of the MobyK API for an action.
 * prepareToExecute keeps the activity and the action for the other steps.
 */
public abstract class AbstractMobytApiCommand implements ActionCommandInterface {

	/** Activity running the action */
	protected MobyKActivity root;

	/** Action being executed */
	protected ActionVo action;

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		this.root	= root;
		this.action	= action;
		// Both fields are assigned even when one is null; the false result then stops the service
		// from sending.
		return root != null && action != null;
	}
}
