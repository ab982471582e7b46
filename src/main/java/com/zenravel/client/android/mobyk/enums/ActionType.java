/*
 * Numbers the element actions by the value of the "type" key of an action document. getActionType
 * turns that number back into a constant.
 */
package com.zenravel.client.android.mobyk.enums;

/**
 * Types of the actions run by the elements, as numbered in the "type" key of an action document.
 */
public enum ActionType {
	GO_TO_MODULE(1),
	BACK(2),
	PREV(3),
	NEXT(4),
	COLLECT(5),
	SHARE(6),
	AUTHENTICATE_ACTION(7),
	LOGOUT_ACTION(8),
	UPDATE_PASSWORD_ACTION(9),
	FORGOT_PASSWORD_ACTION(10),
	UPDATE_PROFILE_ACTION(11),
	REGISTER_ACTION(12),
	/** Takes a photo with the camera for the image element of the action */
	TAKE_PHOTO(13),
	/** Picks a photo of the gallery for the image element of the action */
	PICK_PHOTO(14);

	/** Value of the type in the action documents */
	private final int value;

	ActionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @param	value	value of an action type
	 * @return	the action type of this value, null for an unknown value
	 */
	public static ActionType getActionType(int value) {
		for (ActionType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
