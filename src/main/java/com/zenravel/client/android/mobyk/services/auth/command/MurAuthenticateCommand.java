/*
 * Action command for logging in. prepareToExecute reads the autologin choice, the login and the
 * password from the body form and validates it; sendRequest shows the loader and authenticates.
 * The answer is handled in dealSuccess or dealError, and both stop the loader. saveAccount is set
 * at each preparation and read on success.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import android.os.Parcelable;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurAuthenticateActionVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractMobytApiCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurAuthenticateRequestTask;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;

import org.json.JSONObject;

/**
 * Logs a user in, optionally saving credentials for automatic login, then runs the post action.
 */
public class MurAuthenticateCommand extends AbstractMobytApiCommand {


	/*****************C*O*N*S*T*A*N*T****V*A*R*I*A*B*L*E*S *****************************/
	public static final String NAME = "mur.command.authenticate";

	/*****************I*N*S*T*A*N*C*E *****V*A*R*I*A*B*L*E*S *****************************/

	boolean saveAccount = false;

	/*****************M*E*T*H*O*D*S ****************************************************/

	@Override
	public String getName () {
		return NAME;
	}

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		// A null activity or action stops here, before the cast below.
		boolean isOk = super.prepareToExecute(root, action);
		if(isOk!=true)return false;

		MurAuthenticateActionVo authenticateAction = (MurAuthenticateActionVo) action;
		// Automatic login is enabled by the action flag or by the form element holding exactly "1".
		saveAccount = authenticateAction.isAutoLogValue() || (authenticateAction.getAutoLogElementUid()!=null && "1".equals(root.getContentOfBodyElementUid(authenticateAction.getAutoLogElementUid())));

		// When an element uid is given, the form value overwrites the login or password on the
		// action itself.
		if (authenticateAction.getLoginElementUid() != null) { // prepare login values
			authenticateAction.setLogin(root.getContentOfBodyElementUid(authenticateAction.getLoginElementUid()));
		}
		if (authenticateAction.getPasswordElementUid() != null) { // prepare pass values
			authenticateAction.setPassword(root.getContentOfBodyElementUid(authenticateAction.getPasswordElementUid()));
		}
		// Validation runs after the values were copied, so a failed form still leaves them on the
		// action; without an element mapping no validation is done.
		if (authenticateAction.getElementMapping() != null && !root.validBodyForm(authenticateAction.getElementMapping())) {
			isOk = false;
		}
		return isOk;
	}


	/*****************I*M*P*L*E*M*E*N*T*S *Methodes abstraites ********************************************/
	@Override
	public Class<?> getManagerClass() {
		return MurAuthenticateRequestTask.class;
	}

	@Override
	public void sendRequest(MobyApiRequestTask manager) {
		// Paired with stopLoader in both dealSuccess and dealError.
		this.root.showLoader();
		MurAuthenticateActionVo authenticateAction = (MurAuthenticateActionVo) action;
		((MurAuthenticateRequestTask)manager).authenticate(MobyKActivity.currentApplicationId, authenticateAction.getLogin(), authenticateAction.getPassword());
	}

	@Override
	public void dealSuccess(Object result) {
		MurAuthenticateActionVo authenticateAction = (MurAuthenticateActionVo) this.action;
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, authenticateAction.getMessageSubmit());

		MurUserSessionManager userSession = this.root.getAuthenticateService().getUserSession();
		// registerSession stores the profile and token and broadcasts LOGIN before the account is
		// saved or removed.
		userSession.registerSession((JSONObject)result);
		// Without autologin any account saved earlier is forgotten, so the next start does not log
		// in with it.
		if(saveAccount)userSession.saveUserAccount(authenticateAction.getLogin(), authenticateAction.getPassword());
		else userSession.removeUserAccount();

		ActionVo action = authenticateAction.getPostAction();
		// The post action goes through the activity, so it may be of any type, and it starts
		// before the loader is stopped.
		if(action!=null)this.root.executeAction(action);

		root.stopLoader();
	}


	@Override
	public void dealError() {
		MurAuthenticateActionVo authenticateAction = (MurAuthenticateActionVo) action;
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, authenticateAction.getMessageError());
		// Sent with an empty array, so receivers only learn that the login failed.
		BroadcastUtils.doBroadcastParcelables(root, AppCommand.LOGIN_FAILED, new Parcelable[0]);
		root.stopLoader();
	}



}
