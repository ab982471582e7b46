/*
 * Base for commands run without an action: a subclass builds its request task and passes it to
 * start before sending it, and this class, as the task delegate, reports to the listener. Success
 * and error both end as completed, while cancel detaches and cancels the running task and reports
 * cancellation.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.abstr.CommandListener;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask.RequestTaskErrorType;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;

/**
 * Command started directly by the authentication service (no action): it sends one request task
 * and tells its listener, by name, when it is completed or cancelled.
 */
public abstract class AbstractMurSimpleCommand implements RequestTaskDelegate {

	/** Activity running the command */
	protected MobyKActivity root;

	private CommandListener listener;

	/** Request task running, if any */
	private MobyApiRequestTask task;

	public AbstractMurSimpleCommand(MobyKActivity root) {
		this.root = root;
	}

	/**
	 * @return	the name given to the listener
	 */
	public abstract String getName();

	/**
	 * Send the request of the command
	 */
	public abstract void execute();

	public void setListener(CommandListener listener) {
		this.listener = listener;
	}

	/**
	 * Keep the task and become its delegate; called before the task is sent
	 */
	protected void start(MobyApiRequestTask task) {
		this.task		= task;
		// From here both kinds of answer reach receiveResult or receiveError, then complete.
		task.delegate	= this;
	}

	/**
	 * Cancel the running request
	 */
	public void cancel() {
		if (task != null) {
			// The delegate is removed before cancelling so that an answer arriving late cannot
			// report the command as completed after it was cancelled.
			task.delegate = null;
			task.cancel(true);
			task = null;
		}
		// The listener is told even when no task was running.
		if (listener != null) {
			listener.commandIsCanceled(getName());
		}
	}

	@Override
	public void receiveResult(String method, Object result) {
		complete();
	}

	@Override
	public void receiveError(String method, RequestTaskErrorType type) {
		complete();
	}

	private void complete() {
		// Clearing the task makes a later cancel only report, with nothing left to cancel.
		task = null;
		if (listener != null) {
			listener.commandIsCompleted(getName());
		}
	}
}
