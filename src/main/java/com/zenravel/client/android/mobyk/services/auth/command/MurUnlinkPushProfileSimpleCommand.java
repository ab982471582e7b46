/*
 * Sends one request that unlinks the device from the logged user's profile. It uses the
 * registration id the session recorded as linked, not the current one from GcmHandler.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurUnlinkPushProfileRequestTask;

/**
 * Unlinks the push registration id (ssid) of the device from the profile of the logged user.
 */
public class MurUnlinkPushProfileSimpleCommand extends AbstractMurSimpleCommand {

	public static final String NAME = "mur.command.unlink.push.profile";

	public MurUnlinkPushProfileSimpleCommand(MobyKActivity root) {
		super(root);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void execute() {
		MurUnlinkPushProfileRequestTask task = new MurUnlinkPushProfileRequestTask(root);
		start(task);
		// The linked id is the one the server paired with the profile, even if the device's id has
		// changed since.
		task.unlinkPushProfil(MobyKActivity.currentApplicationId, root.getAuthenticateService().getUserSession().getLinkedSsid(),
				MobyKActivity.deviceId);
	}
}
