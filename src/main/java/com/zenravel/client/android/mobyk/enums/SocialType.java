/*
 * Maps share mode ids to sharing channels and their labels.
 */
package com.zenravel.client.android.mobyk.enums;

/**
 * Ways to share a content, numbered as in the "modes" of a share action.
 */
public enum SocialType {
	/** Any mode id this client does not know */
	NONE(0, ""),
	FACEBOOK(1, "Facebook"),
	TWITTER(2, "Twitter"),
	EMAIL(3, "E-mail"),
	SMS(4, "SMS");

	private final int id;
	/** Label shown in the share chooser */
	private final String label;

	SocialType(int id, String label) {
		this.id = id;
		this.label = label;
	}

	/**
	 * @param	modeId	mode id of a share action
	 * @return	the social type of this mode, NONE for an unknown mode
	 */
	public static SocialType getSocialType(int modeId) {
		for (SocialType type : values()) {
			if (type.id == modeId) {
				return type;
			}
		}
		return NONE;
	}

	/**
	 * @param	modes	mode ids of a share action
	 * @return	the labels of the modes, in the order of modes
	 */
	public static CharSequence[] getModesList(int[] modes) {
		// One label per mode, in order. For example {3, 9} gives {"E-mail", ""} because 9 maps to
		// NONE. modes must not be null.
		CharSequence[] items = new CharSequence[modes.length];
		for (int i = 0; i < modes.length; i++) {
			items[i] = getSocialType(modes[i]).label;
		}
		return items;
	}
}
