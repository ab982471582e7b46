/*
 * An editable text field styled from its facade with colour, scaled font size, alignment and
 * typeface, and marked deprecated. setContent formats incoming text before showing it: first as a
 * date when a date format is set, then through the location formatter when a location format is
 * set, so both can apply in turn. drawElement adds nothing, and validation always passes.
 */
package com.zenravel.client.android.mobyk.view.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.utils.DateUtils;
import com.zenravel.client.android.mobyk.utils.GeoUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;

import java.util.List;

@Deprecated
public class TextFieldElementView extends EditText implements ElementViewInterface {

	private static final String TAG = "MBKTextFieldView";
	
	private ElementViewListener listener;
	
	private ElementFacade elementFacade;
	
	public TextFieldElementView(Context context) {
		
		super(context);
		
		// This constructor always throws, so the field can only be built with a facade.
		throw new UnsupportedOperationException();
	}
	
	public TextFieldElementView(Context context, ElementFacade elementFacade) {
		
		super(context);

		// Must be non-null, since the styling calls below read from it right away.
		this.elementFacade = elementFacade;
		
		this.setTextColor(this.elementFacade.getTextColor());
		
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getOptimalFontSize(getContext(), this.elementFacade.getTextSize()));
		
		this.setGravity((elementFacade.getHAlign() | Gravity.CENTER_VERTICAL));
		this.setTypeface(elementFacade.getFont(getContext()));
		this.setSingleLine(false);
		this.setPadding(0, 0, 0, 0);

	}

	@Override
	public ElementFacade getElementFacade() {
		return this.elementFacade;
	}

	public void setElementFacade(ElementFacade elementFacade) {
		this.elementFacade = elementFacade;
	}

	
	/**
	 * All styling is applied in the constructor, so there is nothing left to draw here.
	 */
	@Override
	public void drawElement() {
					
	}

	protected MobyKActivity getRoot()
	{
		return (MobyKActivity) this.getContext();
	}
	
	@Override
	public void setContent(String content) {
		
		if(elementFacade.getContentDateFormat() != null)
			content = DateUtils.getDateStringWithFormat(content, elementFacade.getContentDateFormat());
		
		// Runs on the result of the date step, so a date-formatted value is also passed to the
		// location formatter when both formats are set.
		content = elementFacade.getContentLocationFormat() != null ? 
			GeoUtils.formatLocation(content, 
				this.elementFacade.getContentLocationFormat(),
				this.getRoot().getUserPosition()
			) : content;
		
		// Returns the current, possibly user-edited text rather than the value last given to
		// setContent.
		this.setText(content);
	}

	@Override
	public ElementViewListener getListener() {
		return listener;
	}

	@Override
	public void setListener(ElementViewListener listener) {
		this.listener = listener;		
	}

	@Override
	public void setImage(Bitmap bmp) {
		
	}

	@Override
	public String getContent() {
		return this.getText().toString();
	}

	@Override
	public boolean validElement(StringBuilder error) {
		return true;		
	}

    @Override
    public void setReferentielSelection(List<ItemReferentielVo> items){}
}
