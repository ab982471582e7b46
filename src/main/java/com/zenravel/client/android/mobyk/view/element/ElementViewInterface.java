/*
 * Contract shared by every form element view: listener access, setting and reading content or an
 * image, validation into an error buffer, referential selection, and a drawElement step that
 * applies the facade's styling.
 */
package com.zenravel.client.android.mobyk.view.element;

import android.graphics.Bitmap;

import com.zenravel.client.android.mobyk.object.elements.ElementFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;

import java.util.List;

public interface ElementViewInterface {

	public ElementViewListener getListener();
	public void setListener(ElementViewListener listener);
	
	public void setContent(String content);
	public void setImage(Bitmap bmp);
	
	public String getContent();
	public ElementFacade getElementFacade();
	public boolean validElement(StringBuilder error);
    public void setReferentielSelection(List<ItemReferentielVo> items);
    public void drawElement();
}
