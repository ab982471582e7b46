/*
 * Checks the current session with the server. execute keeps the session manager, then sends the
 * request. receiveResult stores the answered profile, and receiveError clears the session on a
 * refusal; both do this before passing on to the inherited handling. The field is set only in
 * execute, so execute must run before either callback.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask.RequestTaskErrorType;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurValidateSessionRequestTask;

import org.json.JSONObject;

/**
 * Asks the server whether the session is still valid: the answered profile is kept, and a refused
 * session is cleared.
 */
public class MurValidateSessionSimpleCommand extends AbstractMurSimpleCommand {

	public static final String NAME = "mur.command.validate.session";

	/** Session checked, kept so that the answer reaches it even once the activity is gone */
	private MurUserSessionManager userSession;

	public MurValidateSessionSimpleCommand(MobyKActivity root) {
		super(root);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void execute() {
		userSession = root.getAuthenticateService().getUserSession();
		MurValidateSessionRequestTask task = new MurValidateSessionRequestTask(root);
		start(task);
		task.validateSession(MobyKActivity.currentApplicationId);
	}

	@Override
	public void receiveResult(String method, Object result) {
		// A session cleared while the request ran is not restored.
		if (userSession.isLogged()) {
			// The answer is cast to JSONObject and replaces the profile kept by the session.
			userSession.updateProfile((JSONObject) result);
		}
		// super runs after the session update, so whatever it triggers sees the new profile.
		super.receiveResult(method, result);
	}

	@Override
	public void receiveError(String method, RequestTaskErrorType type) {
		// Only a refusal of the server ends the session; a connexion error keeps it.
		if (type == RequestTaskErrorType.FALSE_RESULT_ERROR) {
			userSession.clearSession();
		}
		// super runs after a refused session has already been cleared.
		super.receiveError(method, type);
	}
}
