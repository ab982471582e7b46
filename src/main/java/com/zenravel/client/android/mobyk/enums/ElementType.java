/*
 * Kinds of module elements.
 */
package com.zenravel.client.android.mobyk.enums;

/**
 * Types of the elements of a module, named in lower case by the "type" key of an element document.
 */
public enum ElementType {
	BUTTON,
	LABEL,
	IMAGE,
	RECT,
	TEXTFIELD,
	LOCALISATION
}
