package com.zenravel.client.android.mobyk.view.element;

import android.location.Address;

/**
 * Marks an element view that opens an accessory activity when it is clicked
 * (see MobyKActivity.openAccessoryActivity).
 */
public interface AccessoryViewInterface {

	/**
	 * @return	the place the view holds, preselected in the accessory activity (null if none)
	 */
	public Address getSelectedAddress();

	/**
	 * @param	address	the place chosen in the accessory activity
	 */
	public void setSelectedAddress(Address address);
}
