/*
 * Draws a plain rectangle whose background comes from the facade, sized to the view's layout
 * params. It takes no content, image or listener, and validation always passes. drawElement must
 * run after layout params are set, since the width and height are read from them.
 */
package com.zenravel.client.android.mobyk.view.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.ElementUtils;

import java.util.List;

public class RectElementView extends View implements ElementViewInterface {

	private static final String TAG = "MBKElementView";
	
	protected ElementFacade elementFacade;
	
	public RectElementView(Context context) {
		
		this(context, null);
	}
	
	public RectElementView(Context context, ElementFacade elementFacade) {
		
		super(context);
		
		this.elementFacade = elementFacade;
	}
	
	@Override
	public ElementFacade getElementFacade() {
		return null;
	}

	protected MobyKActivity getRoot() {
		
		return (MobyKActivity) this.getContext();
	}
	
	@Override
	public void drawElement() {
		
		// Same base setup as the button: a small left inset, enabled, and no focus grab on touch.
		this.setPadding(5, 0, 0, 0);
		
		this.setEnabled(true);
		this.setFocusableInTouchMode(false);
		this.setFocusable(false);
		
		// The background is built at the layout param size; unlike the button it is not rescaled
		// through SizeUtils here.
		CompatibilityUtils.setDrawable(
				this, 
				ElementUtils.getBackgroundDrawableElement(
						this.getRoot(), 
						this.elementFacade, 
						this.getLayoutParams().width,
						this.getLayoutParams().height
				));

	}

	@Override
	public void setContent(String string) {}

	@Override
	public ElementViewListener getListener() {
		return null;
	}

	@Override
	public void setListener(ElementViewListener listener) {
		
	}

	@Override
	public void setImage(Bitmap bmp) {
		
	}

	@Override
	public String getContent() {
		return null;
	}

	@Override
	public boolean validElement(StringBuilder error) {
		return true;
	}

    @Override
    public void setReferentielSelection(List<ItemReferentielVo> items){}

}
