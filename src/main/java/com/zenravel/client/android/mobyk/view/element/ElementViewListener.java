package com.zenravel.client.android.mobyk.view.element;

/**
 * Listener told when an element view of a group is selected, before the element's action runs.
 */
public interface ElementViewListener {

	/**
	 * @param element	The button element view that has been selected
	 */
	public void elementIsSelected(ButtonElementView element);
}
