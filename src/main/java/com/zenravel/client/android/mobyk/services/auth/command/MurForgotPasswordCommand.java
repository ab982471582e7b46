/*
 * Sends a forgot-password request. prepareToExecute copies the mail address from a form element
 * into the action. sendRequest shows the loader, asks the request task to send the mail for the
 * current application, and clears the user session. dealSuccess and dealError broadcast the
 * action's submit or error message, and each stops the loader.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurForgotPasswordActionVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractMobytApiCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurForgotPasswordRequestTask;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;

public class MurForgotPasswordCommand extends AbstractMobytApiCommand {


	/*****************C*O*N*S*T*A*N*T****V*A*R*I*A*B*L*E*S *****************************/
	public static final String NAME = "mur.command.forgot.password";
	
	/*****************M*E*T*H*O*D*S ****************************************************/
	@Override
	public String getName () {
		return NAME;
	}
	
	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		boolean isOk = super.prepareToExecute(root, action);
		MurForgotPasswordActionVo forgotPasswordAction = (MurForgotPasswordActionVo) action;
		// The mail is copied only if the base preparation succeeded and a mail element is set;
		// otherwise the action keeps any mail it already holds.
		if (isOk && forgotPasswordAction.getMailElementUid() != null) { // prepare mail values
			forgotPasswordAction.setMail(root.getContentOfBodyElementUid(forgotPasswordAction.getMailElementUid()));
		}
		return isOk;
	}
	
	/*****************I*M*P*L*E*M*E*N*T*S *Methodes abstraites ********************************************/
	@Override
	public Class<?> getManagerClass() {
		// Names the request task class that sendRequest casts its manager to, so the two must stay
		// in step.
		return MurForgotPasswordRequestTask.class;
	}

	@Override
	public void sendRequest(MobyApiRequestTask manager) {
		this.root.showLoader();
		MurForgotPasswordActionVo forgotPassAction = (MurForgotPasswordActionVo) this.action;
		
		MurUserSessionManager userSession = this.root.getAuthenticateService().getUserSession();
		
		((MurForgotPasswordRequestTask)manager).forgotPassword(MobyKActivity.currentApplicationId, forgotPassAction.getMail());
		// The session is cleared right after the request is issued, before any success or failure
		// is known.
		userSession.clearSession();
	}

	@Override
	public void dealSuccess(Object result) {
		// The loader shown in sendRequest is stopped on both the success and the error path.
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, ((MurForgotPasswordActionVo) this.action).getMessageSubmit());
		root.stopLoader();
	}


	@Override
	public void dealError() {
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, ((MurForgotPasswordActionVo) this.action).getMessageError());
		root.stopLoader();
	}



}
