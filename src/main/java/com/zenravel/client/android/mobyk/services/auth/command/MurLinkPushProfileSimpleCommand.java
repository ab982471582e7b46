/*
 * Sends one request that links the device's current push registration id to the logged user's
 * profile, together with the application id and the device id. The answer comes back through the
 * callbacks the command inherits.
 */
package com.zenravel.client.android.mobyk.services.auth.command;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.push.handler.GcmHandler;
import com.zenravel.client.android.mobyk.services.requestManager.auth.MurLinkPushProfileRequestTask;

/**
 * Links the push registration id (ssid) of the device to the profile of the logged user.
 */
public class MurLinkPushProfileSimpleCommand extends AbstractMurSimpleCommand {

	public static final String NAME = "mur.command.link.push.profile";

	public MurLinkPushProfileSimpleCommand(MobyKActivity root) {
		super(root);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void execute() {
		MurLinkPushProfileRequestTask task = new MurLinkPushProfileRequestTask(root);
		start(task);
		// The registration id is read from GcmHandler at call time. The unlink command instead
		// sends the linked id that the session keeps.
		task.linkPushProfil(MobyKActivity.currentApplicationId, GcmHandler.getRegistrationId(root), MobyKActivity.deviceId);
	}
}
