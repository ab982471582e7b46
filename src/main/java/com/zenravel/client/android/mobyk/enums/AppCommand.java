/*
 * Names the broadcast commands. getFilter builds the Intent action for each one.
 */
package com.zenravel.client.android.mobyk.enums;

import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;

/**
 * Commands sent by broadcast between the services and the activity.
 * The filter of a command is the Intent action it travels under; the command itself goes in the
 * "opcode" extra.
 */
public enum AppCommand {
	SEND_MESSAGE,
	LOAD_MEDIA_PICKER,
	EXECUTE_POST_ACTION,
	MOBYT_LIST_FACADE,
	MOBYT_LIST_FACADE_ERROR,
	MEDIA,
	APPLICATION_TEMPLATE,
	HEADER_MODULE_FACADE,
	BODY_MODULE_FACADE,
	FOOTER_MODULE_FACADE,
	REFERENTIEL,
	LOGIN_FAILED;

	/**
	 * @return	the Intent action of this command
	 */
	public String getFilter() {
		// For MEDIA this gives the prefix from generateUniqueKey followed by "MEDIA". Renaming a
		// constant changes its action.
		return MobyKBroadcastReceiver.generateUniqueKey() + name();
	}
}
