/*
 * Logs the logged user out through the command framework. prepareToExecute refuses when no user is
 * logged in. sendRequest clears the local session and the saved account before asking the server
 * to end the token. dealSuccess or dealError then broadcasts the action's message and stops the
 * loader that sendRequest showed. Local state is cleared before the request leaves, so even a
 * failed logout leaves the device logged out.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurLogoutActionVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractMobytApiCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurLogoutRequestTask;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;

/**
 * Logs the user out: the session and the saved account are cleared, then the server ends the
 * session of the token.
 */
public class MurLogoutCommand extends AbstractMobytApiCommand {


	/*****************C*O*N*S*T*A*N*T****V*A*R*I*A*B*L*E*S *****************************/
	public static final String NAME = "mur.command.logout";

	/*****************M*E*T*H*O*D*S ****************************************************/
	@Override
	public String getName () {
		return NAME;
	}

	/**
	 * The checks of super run first, and because of the short-circuit isLogged is only asked once
	 * they pass.
	 */
	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		// Only a logged user can log out.
		return super.prepareToExecute(root, action) && root.getAuthenticateService().getUserSession().isLogged();
	}

	/*****************I*M*P*L*E*M*E*N*T*S *Methodes abstraites ********************************************/
	@Override
	public Class<?> getManagerClass() {
		return MurLogoutRequestTask.class;
	}

	@Override
	public void sendRequest(MobyApiRequestTask manager) {
		this.root.showLoader();
		MurUserSessionManager userSession = this.root.getAuthenticateService().getUserSession();
		// The token is copied into a local before the session is cleared, so logout sends the
		// value held at this point whatever clearSession changes.
		String token = MobyKActivity.currentTokenAuth;
		// The session is cleared first, so the push unlink request it starts still carries the
		// token and runs before the logout ends that token.
		userSession.clearSession();
		// With the saved account removed, no stored login and password are left for the next
		// start.
		userSession.removeUserAccount();
		((MurLogoutRequestTask)manager).logout(MobyKActivity.currentApplicationId, token);
	}

	@Override
	public void dealSuccess(Object result) {
		MurLogoutActionVo logoutAction = (MurLogoutActionVo) this.action;
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, logoutAction.getMessageSubmit());

		ActionVo action = logoutAction.getPostAction();
		// The post action runs only on success, and it runs before the loader stops.
		if(action!=null)this.root.executeAction(action);

		root.stopLoader();
	}


	@Override
	public void dealError() {
		MurLogoutActionVo logoutAction = (MurLogoutActionVo) this.action;
		// No post action runs on error, and the session stays cleared because sendRequest cleared
		// it before the request.
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, logoutAction.getMessageError());
		root.stopLoader();
	}



}
