package com.zenravel.client.android.mobyk.view.element;

/**
 * Marks an element view that opens an accessory activity when it is clicked
 * (see MobyKActivity.openAccessoryActivity).
 */
public interface AccessoryViewInterface {
}
