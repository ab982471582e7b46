/*
 * Dispatches actions to commands looked up by the integer value of the action type. A subclass
 * fills the table in initializeCommands when enable is called. executeAction then asks the command
 * to prepare, builds its request task by reflection on the activity, wires the task answer back to
 * the command and lets the command send it. enable must come before executeAction, and disable
 * drops both the activity and the table.
 */
package com.zenravel.client.android.mobyk.services.abstr;

import android.content.Context;
import android.util.SparseArray;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask.RequestTaskErrorType;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;

/**
 * Service running actions through the commands registered for their type.
 */
public abstract class AbstractActionService {

	/** Activity the service is enabled on */
	private MobyKActivity root;

	/** Commands keyed by action type value */
	private SparseArray<ActionCommandInterface> commands;

	/**
	 * Keep the activity and register the commands
	 */
	public void enable(MobyKActivity root) {
		this.root		= root;
		this.commands	= new SparseArray<ActionCommandInterface>();
		// Each enable starts a fresh table, so commands registered by an earlier enable are not
		// kept.
		initializeCommands(this.commands);
	}

	/**
	 * Release the activity and the commands
	 */
	public void disable() {
		this.root		= null;
		this.commands	= null;
	}

	/**
	 * Register the commands of the service, keyed by action type value
	 */
	protected abstract void initializeCommands(SparseArray<ActionCommandInterface> commands);

	/**
	 * @return	the activity the service is enabled on
	 */
	public MobyKActivity getRoot() {
		return root;
	}

	/**
	 * Run the command registered for the type of the action: prepare it, then send a new request
	 * task of its manager class whose answer goes back to the command.
	 */
	public void executeAction(ActionVo action) {
		// One command object serves every action of its type, so the fields it keeps in
		// prepareToExecute belong to the last action prepared. With no command for the type, or a
		// refusal from prepareToExecute, the action is dropped silently.
		final ActionCommandInterface command = commands.get(action.getType().getValue());
		if (command == null || !command.prepareToExecute(root, action)) {
			return;
		}
		try {
			// The manager class needs a public constructor taking only a Context; without one the
			// reflective call fails, the exception is only printed and no request is sent.
			MobyApiRequestTask manager = (MobyApiRequestTask) command.getManagerClass().getConstructor(Context.class).newInstance(root);
			manager.delegate = new RequestTaskDelegate() {
				@Override
				public void receiveResult(String method, Object result) {
					command.dealSuccess(result);
				}

				@Override
				public void receiveError(String method, RequestTaskErrorType type) {
					command.dealError();
				}
			};
			// The delegate is set first so that the answer can reach dealSuccess or dealError.
			command.sendRequest(manager);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}
}
