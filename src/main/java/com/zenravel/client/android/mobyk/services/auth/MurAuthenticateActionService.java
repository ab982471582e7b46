/*
 * Authentication service that ties the user session manager to the activity lifecycle, registers
 * the user action commands, and runs background commands for session validation and push-profile
 * link or unlink. enable() must run before any other method, since it creates userSession;
 * disable() drops it again. Each background command field holds at most one running instance. A
 * new request detaches and cancels the previous one, and the completion or cancel callbacks,
 * matched by command name, clear the field. User queries fall back to defaults when nobody is
 * logged in.
 */
package com.zenravel.client.android.mobyk.services.auth;

import android.util.SparseArray;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ActionType;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractActionService;
import com.zenravel.client.android.mobyk.services.abstr.ActionCommandInterface;
import com.zenravel.client.android.mobyk.services.abstr.CommandListener;
import com.zenravel.client.android.mobyk.services.auth.command.MurAuthenticateCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurForgotPasswordCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurLinkPushProfileSimpleCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurLogoutCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurRegisterCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurUnlinkPushProfileSimpleCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurUpdatePasswordCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurUpdateProfileCommand;
import com.zenravel.client.android.mobyk.services.auth.command.MurValidateSessionSimpleCommand;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;

/**
 * 
 * Encapsule toute les action métier lié a l 'utilisateur.
 * 
 * 
 */
public class MurAuthenticateActionService extends AbstractActionService implements MurAuthentificationAdapter, CommandListener, MurUserSessionManagerDelegate {


	/*****************I*N*S*T*A*T*N*I*A*T*E 	V*A*R*I*A*B*L*E*S ***********************/
	/** gestion profil courant **/
	protected MurUserSessionManager userSession;

	/**
	 * Holds the validation command while it is running; null when none is pending.
	 */
	MurValidateSessionSimpleCommand validSessionCommand;
	/**
	 * Holds the push-link command while it is running; null when none is pending.
	 */
	MurLinkPushProfileSimpleCommand pushLinkProfilCommand ;
	/**
	 * Holds the push-unlink command while it is running; null when none is pending.
	 */
	MurUnlinkPushProfileSimpleCommand pushUnlinkProfilCommand ;


	/*****************M*E*T*H*O*D*S ********************************************/

	/**
	 * 
	 * Cree toutes les objets necessaire au fonctionnement du service et le
	 * realize
	 * 
	 * @param root
	 */
	@Override
	public void enable(MobyKActivity root) {
		// The base enable runs first. The session manager is then built on the activity, set to
		// call back into this service as its delegate, and loaded from storage.
		super.enable(root);

		this.userSession = new MurUserSessionManager(root);
		this.userSession.myDelegate=this;
		this.userSession.loadSession();
	}

	/**
	 * 
	 * Inactive l'objet et detruit les references liées
	 * 
	 */
	@Override
	public void disable() {
		super.disable();
		// The delegate is cleared before the reference is dropped, so the manager stops calling
		// back into a disabled service.
		this.userSession.myDelegate=null;
		this.userSession = null;
	}

	/**
	 * Only the six user actions are mapped here, each action type value to a new command;
	 * validation and push commands are not in this table and are started directly by this service.
	 */
	@Override
	protected void initializeCommands(SparseArray<ActionCommandInterface> commands) {
		commands.append(ActionType.AUTHENTICATE_ACTION.getValue(), new MurAuthenticateCommand());
		commands.append(ActionType.LOGOUT_ACTION.getValue(), new MurLogoutCommand());
		commands.append(ActionType.UPDATE_PASSWORD_ACTION.getValue(), new MurUpdatePasswordCommand());
		commands.append(ActionType.FORGOT_PASSWORD_ACTION.getValue(), new MurForgotPasswordCommand());
		commands.append(ActionType.UPDATE_PROFILE_ACTION.getValue(), new MurUpdateProfileCommand());
		commands.append(ActionType.REGISTER_ACTION.getValue(), new MurRegisterCommand());
	}

	@Override
	public MurUserSessionManager getUserSession() {
		return this.userSession;
	}

	@Override
	public void refreshSession () {
		// Reloads the stored session first, so validation checks the current login state.
		this.userSession.loadSession();
		validateSession();
	}


	/**
	 * Runs only when logged in. The old command is detached before being cancelled because
	 * callbacks are matched by name, which both instances share; otherwise its cancel callback
	 * could clear the field just given to the new command.
	 */
	private void validateSession() {
		if(this.userSession.isLogged()){
			if (this.validSessionCommand != null ) {
				this.validSessionCommand.setListener(null);
				this.validSessionCommand.cancel();
				this.validSessionCommand = null;
			}
			this.validSessionCommand = new MurValidateSessionSimpleCommand(this.getRoot());
			this.validSessionCommand.setListener(this);
			this.validSessionCommand.execute();
		}
	}

	@Override
	public void ssidIdUpdated (String ssid) {
		if(this.userSession.isLogged()){

			// link profil to pushProvider =====================
			if (this.pushLinkProfilCommand != null ) {
				this.pushLinkProfilCommand.setListener(null);
				this.pushLinkProfilCommand.cancel();
				this.pushLinkProfilCommand = null;
			}

			this.pushLinkProfilCommand = new MurLinkPushProfileSimpleCommand(this.getRoot());
			this.pushLinkProfilCommand.setListener(this);
			this.pushLinkProfilCommand.execute();

		}
	}

	@Override
	public void ssidWillBeRemoved (String ssid) {
		if(this.userSession.isLogged()){

			// unlink profil to pushProvider =====================
			if (this.pushUnlinkProfilCommand != null ) {
				this.pushUnlinkProfilCommand.setListener(null);
				this.pushUnlinkProfilCommand.cancel();
				this.pushUnlinkProfilCommand = null;
			}

			this.pushUnlinkProfilCommand = new MurUnlinkPushProfileSimpleCommand(this.getRoot());
			this.pushUnlinkProfilCommand.setListener(this);
			this.pushUnlinkProfilCommand.execute();

		}
	}


	/*****************I*M*P*L*E*M*E*N*T*S 	........................................ **********************************/
	@Override
	public void commandIsCompleted(String commandName) {
		// Each field is cleared only when its own command's name matches, so a finished command
		// never clears another kind of pending command.
		if(this.validSessionCommand != null && this.validSessionCommand.getName().equals(commandName)) {
			this.validSessionCommand = null;
		}
		if(this.pushLinkProfilCommand != null && this.pushLinkProfilCommand.getName().equals(commandName)) {
			this.pushLinkProfilCommand = null;
		}
		if(this.pushUnlinkProfilCommand != null && this.pushUnlinkProfilCommand.getName().equals(commandName)) {
			this.pushUnlinkProfilCommand = null;
		}
	}

	@Override
	public void commandIsCanceled(String commandName) {
		if(this.validSessionCommand != null && this.validSessionCommand.getName().equals(commandName)) {
			this.validSessionCommand = null;
		}
		if(this.pushLinkProfilCommand != null && this.pushLinkProfilCommand.getName().equals(commandName)) {
			this.pushLinkProfilCommand = null;
		}
		if(this.pushUnlinkProfilCommand != null && this.pushUnlinkProfilCommand.getName().equals(commandName)) {
			this.pushUnlinkProfilCommand = null;
		}
		
	}


	@Override
	public int getRoleId() {
		// Returns 1 when nobody is logged in.
		return (this.userSession.isLogged()) ? this.userSession.getProfile().getRoleId() : 1;
	}


	@Override
	public boolean isLogged() {
		return this.userSession.isLogged();
	}


	@Override
	public MurUserVo getProfile() {
		// Returns null rather than a stale profile when the session is not logged in.
		return (this.userSession.isLogged()) ? this.userSession.getProfile() : null;
	}


	@Override
	public String getUserUid() {
		// Returns the profile's uid when logged in, otherwise the uid stored in preferences for
		// the root activity.
		return (this.userSession.isLogged()) ? this.userSession.getProfile().getUserUid() : PreferenceUtils.getUserUid(getRoot());
	}


}
