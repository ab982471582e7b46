/*
 * Shows an image element that stays hidden until a bitmap arrives through setImage, and returns
 * its selected media UID as content. drawElement wires touch dimming and a click that runs the
 * facade's action only when one is set. validElement fails a required element that has no media
 * UID and appends the required message.
 */
package com.zenravel.client.android.mobyk.view.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.services.requestManager.MediaRequestTask;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.ValidatorUtils;

import java.util.List;

public class ImageElementView extends ImageView implements ElementViewInterface {

	private ElementViewListener listener;
	private ElementFacade elementFacade;
	
	private String key;
	
	private String selectedMediaUid;
	
	/**
	 * An in-flight media request; setImage detaches it, so a result handed in directly replaces
	 * it.
	 */
	MediaRequestTask requester;
	
	public ImageElementView(Context context) {
		
		this(context, null);
	}
	
	public ImageElementView(Context context, ElementFacade elementFacade) {
		
		super(context);
		
		this.elementFacade = elementFacade;
		
		// Hidden from the start so no empty box shows before an image is loaded.
		this.setVisibility(View.GONE);
	}
	
	private MobyKActivity getRoot()
	{
		return (MobyKActivity) this.getContext();
	}
	
	@Override
	public void setContent(String content) {
		
	}

	@Override
	public ElementViewListener getListener() {
		return this.listener;
	}

	@Override
	public void setListener(ElementViewListener listener) {
		this.listener = listener;		
	}

	@Override
	public ElementFacade getElementFacade() {
		return this.elementFacade;
	}

	@Override
	public void drawElement() {

        if(this.elementFacade.getAction() != null) {

            this.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // Alpha 124 of 255 dims the image while pressed; up and cancel restore full
                    // opacity.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        CompatibilityUtils.setImageAlpha(ImageElementView.this, 124);
                    } else if (event.getAction() == MotionEvent.ACTION_UP)
                        CompatibilityUtils.setImageAlpha(ImageElementView.this, 255);
                    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                        CompatibilityUtils.setImageAlpha(ImageElementView.this, 255);

                    // Returning false leaves the event to the view, so the click listener still
                    // fires after the dimming.
                    return false;
                }
            });

            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    selectButton();
                }
            });
        }
	}

    /**
     * Called only from the click listener, which exists only when an action is set, so the action
     * is not null here.
     */
    private void selectButton() {

		this.getRoot().executeAction(this.elementFacade.getAction());
	}

	@Override
	public void setImage(Bitmap bmp) {

        // Clearing the delegate before dropping the task removes this view from the pending
        // request.
        if(this.requester != null) {
            this.requester.delegate = null;
            this.requester = null;
        }

		this.setImageBitmap(bmp);

		// A null bitmap hides the view again instead of leaving an empty space.
		if(bmp == null)
			this.setVisibility(View.GONE);
        else
            this.setVisibility(View.VISIBLE);
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getContent() {
		
		// The media UID set by setSelectedMediaUid, not anything read from the shown bitmap.
		return this.selectedMediaUid;
	}
	
	public void setSelectedMediaUid(String mediaUid){
		
		this.selectedMediaUid = mediaUid;
	}

	@Override
	public boolean validElement(StringBuilder error) {
		boolean isValid = true;
		// Only a required element with no media UID is invalid; the message is appended, so errors
		// from several elements can gather in one buffer.
		if(this.elementFacade.isRequired() && this.selectedMediaUid == null){
			
			isValid = false;
			error.append(ValidatorUtils.getRequiredMessage(this.getContext(), this.elementFacade));			
		}
		
		return isValid;
	}

    @Override
    public void setReferentielSelection(List<ItemReferentielVo> items){}

}
