package com.zenravel.client.android.mobyk.services.abstr;

/**
 * Listener told by name when a command ends.
 */
public interface CommandListener {

	/**
	 * The command of this name has ended (on success or on error)
	 */
	void commandIsCompleted(String commandName);

	/**
	 * The command of this name was cancelled before its end
	 */
	void commandIsCanceled(String commandName);
}
