/*
 * Sources of an element's content.
 */
package com.zenravel.client.android.mobyk.enums;

/**
 * Where the content of an element comes from: the module document itself (static), the shown
 * mobyt (dynamic) or the profile of the logged user (user).
 */
public enum ContentSource {
	STATIC,
	DYNAMIC,
	USER
}
