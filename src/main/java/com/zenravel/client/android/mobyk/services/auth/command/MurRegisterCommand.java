/*
 * Registers a new account. prepareToExecute refuses when a user is already logged in. Otherwise it
 * reads the auto-login flag, login, password and mail from form elements, validates the form, and
 * makes returning to the last called module the default post action. sendRequest builds a
 * MurUserVo from the collected fields and posts it with the password. On success the returned JSON
 * becomes the session, the credentials are saved or removed according to the auto-login flag, and
 * the post action runs; on error the session is cleared. saveAccount carries the flag from
 * preparation to dealSuccess.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ActionType;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurRegisterActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractMobytApiCommand;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurRegisterRequestTask;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;

import org.json.JSONObject;

public class MurRegisterCommand extends AbstractMobytApiCommand {


	/*****************C*O*N*S*T*A*N*T****V*A*R*I*A*B*L*E*S *****************************/
	public static final String NAME = "mur.command.register";
	
	/*****************I*N*S*T*A*N*C*E *****V*A*R*I*A*B*L*E*S *****************************/

	boolean saveAccount = false;	
	
	/*****************M*E*T*H*O*D*S ****************************************************/

	@Override
	public String getName () {
		return NAME;
	}
	
	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		boolean isOk = super.prepareToExecute(root, action);
		// Returns early when the base preparation fails, before the action is cast.
		if(isOk!=true)return false;
		
		MurRegisterActionVo registerAction = (MurRegisterActionVo) action;
		
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		// Registration is refused while someone is logged in.
		if(userSession.isLogged()) {
			isOk = false;
		}else {
			if(!userSession.isLogged()) {
				saveAccount = false;
				// Auto-login is on if the action sets it or the auto-login element's content is
				// exactly "1"; for example, an element holding "0" or "true" leaves saveAccount
				// false.
				if(registerAction.isAutoLogValue() || (registerAction.getAutoLogElementUid()!=null && root.getContentOfBodyElementUid(registerAction.getAutoLogElementUid()).equals("1"))){
					saveAccount = true;
				}
				
				if (registerAction.getLoginElementUid() != null) { // prepare login values
					registerAction.setLogin(root.getContentOfBodyElementUid(registerAction.getLoginElementUid()));
				}
				if (registerAction.getPasswordElementUid() != null) { // prepare pass values
					registerAction.setPassword(root.getContentOfBodyElementUid(registerAction.getPasswordElementUid()));
				}
				if (registerAction.getMailElementUid() != null) { // prepare mail values
					registerAction.setMail(root.getContentOfBodyElementUid(registerAction.getMailElementUid()));
				}
			
			// A failed form validation makes the command refuse, but the post action below is
			// still assigned.
			if (registerAction.getElementMapping() != null) {
				if (root.validBodyForm(registerAction.getElementMapping()) == false)
					isOk = false;
			}
			
			// without a post action, return to the last called module once registered
			if(registerAction.getPostAction()==null&&root.getLastCallModuleAction()!=null) {
				// The last called module action is cloned and retyped as GO_TO_MODULE so that,
				// once registered, the user returns there.
				ActionVo actionClone=(ActionVo) root.getLastCallModuleAction().clone();
				actionClone.setType(ActionType.GO_TO_MODULE);
				registerAction.setPostAction(actionClone);
			}
			
			}else {
				isOk = false;
			}
		}
		return isOk;
	}
	
	
	/*****************I*M*P*L*E*M*E*N*T*S *Methodes abstraites ********************************************/
	@Override
	public Class<?> getManagerClass() {
		return MurRegisterRequestTask.class;
	}

	@Override
	public void sendRequest(MobyApiRequestTask manager) {
		this.root.showLoader();
		MurRegisterActionVo registerAction = (MurRegisterActionVo) action;
		// The user is built from the collected form mapping, then email and login are set from the
		// action's values.
		MurUserVo user = new MurUserVo(registerAction.getCollectElementMapping());
		user.setEmail(registerAction.getMail());
		user.setLogin(registerAction.getLogin());
		
		((MurRegisterRequestTask)manager).registerUser(MobyKActivity.currentApplicationId, user, registerAction.getPassword());
	}

	@Override
	public void dealSuccess(Object result) {
		MurRegisterActionVo registerAction = (MurRegisterActionVo) this.action;
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, registerAction.getMessageSubmit());
		
		// The server's JSON response is registered as the session before the credentials are saved
		// and before the post action runs.
		this.root.getAuthenticateService().getUserSession().registerSession((JSONObject)result);
		if(saveAccount)this.root.getAuthenticateService().getUserSession().saveUserAccount(registerAction.getLogin(), registerAction.getPassword());
		else this.root.getAuthenticateService().getUserSession().removeUserAccount();
		
		ActionVo action = registerAction.getPostAction();
		// The post action runs only after the new session is registered.
		if(action!=null)this.root.executeAction(action);
		
		root.stopLoader();
	}


	@Override
	public void dealError() {
		MurRegisterActionVo registerAction = (MurRegisterActionVo) action;
		MurUserSessionManager userSession = root.getAuthenticateService().getUserSession();
		
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, registerAction.getMessageError());
		// A failed registration leaves no session behind, and the loader is stopped as on success.
		userSession.clearSession();
		root.stopLoader();
	}



}
