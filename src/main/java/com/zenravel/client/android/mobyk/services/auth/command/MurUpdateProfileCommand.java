/*
 * Updates the logged user's profile. prepareToExecute reads the mail from its form element and
 * validates the form. sendRequest builds a copy of the session profile carrying the collected form
 * values and the mail. dealSuccess stores the profile JSON the server answers in the session. The
 * action's messages are broadcast in both outcomes, and the loader shown when sending is stopped
 * either way. In the shown code only the server's answer changes the session profile, never the
 * form values directly.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurUpdateProfileActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractMobytApiCommand;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurUpdateProfileRequestTask;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the profile of the logged user changed by the form, keeps the profile the server answers,
 * then runs the post action.
 */
public class MurUpdateProfileCommand extends AbstractMobytApiCommand {


	/*****************C*O*N*S*T*A*N*T****V*A*R*I*A*B*L*E*S *****************************/
	public static final String NAME = "mur.command.update.profile";

	/*****************M*E*T*H*O*D*S ****************************************************/
	@Override
	public String getName () {
		return NAME;
	}

	@Override
	public boolean prepareToExecute(MobyKActivity root, ActionVo action) {
		boolean isOk = super.prepareToExecute(root, action);
		// Only a logged user has a profile to update.
		if(isOk!=true || !root.getAuthenticateService().getUserSession().isLogged())return false;

		MurUpdateProfileActionVo profileAction = (MurUpdateProfileActionVo) action;
		// The mail is read only when an element uid is given; otherwise a mail already set on the
		// action stays.
		if (profileAction.getMailElementUid() != null) { // prepare mail values
			profileAction.setMail(root.getContentOfBodyElementUid(profileAction.getMailElementUid()));
		}
		// A null mapping means no validation. A failed check stops the command but keeps the mail
		// copied above.
		if (profileAction.getElementMapping() != null && !root.validBodyForm(profileAction.getElementMapping())) {
			isOk = false;
		}
		return isOk;
	}

	/*****************I*M*P*L*E*M*E*N*T*S *Methodes abstraites ********************************************/
	@Override
	public Class<?> getManagerClass() {
		return MurUpdateProfileRequestTask.class;
	}

	@Override
	public void sendRequest(MobyApiRequestTask manager) {
		this.root.showLoader();
		MurUpdateProfileActionVo profileAction = (MurUpdateProfileActionVo) action;
		// The form values are put on a copy of the current profile.
		MurUserVo profile;
		try {
			// Going through the JSON text builds an independent object, so the changes below never
			// touch the session profile if the request fails.
			profile = new MurUserVo(new JSONObject(this.root.getAuthenticateService().getProfile().getJSON().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
			// A profile that cannot be parsed goes to dealError, which broadcasts the error
			// message and stops the loader shown above; no request is sent.
			dealError();
			return;
		}
		if (profileAction.getCollectElementMapping() != null) {
			// setEmail runs after insertMapping, so the action's mail is the last value written to
			// the email.
			profile.insertMapping(profileAction.getCollectElementMapping());
		}
		if (profileAction.getMail() != null) {
			profile.setEmail(profileAction.getMail());
		}
		((MurUpdateProfileRequestTask)manager).updateProfile(MobyKActivity.currentApplicationId, profile);
	}

	@Override
	public void dealSuccess(Object result) {
		MurUpdateProfileActionVo profileAction = (MurUpdateProfileActionVo) this.action;
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, profileAction.getMessageSubmit());

		// The cast expects the request task to pass the answered profile as a JSONObject, and the
		// session takes it in place of the one held before.
		this.root.getAuthenticateService().getUserSession().updateProfile((JSONObject)result);

		ActionVo action = profileAction.getPostAction();
		if(action!=null)this.root.executeAction(action);

		root.stopLoader();
	}


	@Override
	public void dealError() {
		MurUpdateProfileActionVo profileAction = (MurUpdateProfileActionVo) this.action;
		// The session profile is left as it was on error.
		BroadcastUtils.doBroadcastString(root, AppCommand.SEND_MESSAGE, profileAction.getMessageError());
		root.stopLoader();
	}



}
