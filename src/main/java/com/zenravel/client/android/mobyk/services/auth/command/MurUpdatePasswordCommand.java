/*
 * Changes the logged user's password in three steps driven by the command framework.
 * prepareToExecute copies the current and new passwords from form elements into the action and
 * validates the form. sendRequest sends both with the application id, and dealSuccess or dealError
 * broadcasts the action's message. On success a saved account, if any, is rewritten with the new
 * password before the post action runs. The loader shown when sending is stopped in both outcomes.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurUpdatePasswordActionVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractMobytApiCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurUpdatePasswordRequestTask;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;

/**
 * Changes the password of the logged user, then runs the post action.
 */
public class MurUpdatePasswordCommand extends AbstractMobytApiCommand {


	/*****************C*O*N*S*T*A*N*T****V*A*R*I*A*B*L*E*S *****************************/
	public static final String NAME = "mur.command.update.password";

	/*****************M*E*T*H*O*D*S ****************************************************/
	@Override
	public String getName () {
		return NAME;
	}

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		boolean isOk = super.prepareToExecute(root, action);
		// Only a logged user can change his password.
		if(isOk!=true || !root.getAuthenticateService().getUserSession().isLogged())return false;

		// The cast throws ClassCastException if an action of another type is routed to this
		// command.
		MurUpdatePasswordActionVo passwordAction = (MurUpdatePasswordActionVo) action;
		// Each field is read only when the action names its element uid; otherwise the value
		// already on the action is kept.
		if (passwordAction.getPasswordElementUid() != null) { // prepare pass values
			passwordAction.setPassword(root.getContentOfBodyElementUid(passwordAction.getPasswordElementUid()));
		}
		if (passwordAction.getNewPasswordElementUid() != null) { // prepare new pass values
			passwordAction.setNewPassword(root.getContentOfBodyElementUid(passwordAction.getNewPasswordElementUid()));
		}
		// Validation runs after the values are copied, and a null mapping means no validation at
		// all. A failed check stops the command, but the copied values stay on the action.
		if (passwordAction.getElementMapping() != null && !root.validBodyForm(passwordAction.getElementMapping())) {
			isOk = false;
		}
		return isOk;
	}

	/*****************I*M*P*L*E*M*E*N*T*S *Methodes abstraites ********************************************/
	@Override
	public Class<?> getManagerClass() {
		return MurUpdatePasswordRequestTask.class;
	}

	@Override
	public void sendRequest(MobyApiRequestTask manager) {
		this.root.showLoader();
		// The passwords are the ones prepared in prepareToExecute, and either may be null if no
		// element uid was given and none was set.
		MurUpdatePasswordActionVo passwordAction = (MurUpdatePasswordActionVo) action;
		((MurUpdatePasswordRequestTask)manager).updatePassword(MobyKActivity.currentApplicationId, passwordAction.getPassword(), passwordAction.getNewPassword());
	}

	@Override
	public void dealSuccess(Object result) {
		MurUpdatePasswordActionVo passwordAction = (MurUpdatePasswordActionVo) this.action;
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, passwordAction.getMessageSubmit());

		// A saved account keeps logging in at the next start with the new password.
		MurUserSessionManager userSession = this.root.getAuthenticateService().getUserSession();
		// Both checks must hold. The login comes from the session profile and the password from
		// the action, so the stored pair matches what the server now accepts.
		if(userSession.hasUserAccount() && userSession.isLogged()) {
			userSession.saveUserAccount(userSession.getProfile().getLogin(), passwordAction.getNewPassword());
		}

		ActionVo action = passwordAction.getPostAction();
		// The post action runs before the loader is stopped.
		if(action!=null)this.root.executeAction(action);

		root.stopLoader();
	}


	@Override
	public void dealError() {
		MurUpdatePasswordActionVo passwordAction = (MurUpdatePasswordActionVo) this.action;
		// Nothing is saved on error, so a stored account keeps the old password.
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, passwordAction.getMessageError());
		root.stopLoader();
	}



}
