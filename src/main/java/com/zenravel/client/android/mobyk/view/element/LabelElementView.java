/*
 * Displays read-only text styled from a label facade: colour, scaled font size, horizontal
 * alignment and typeface, with a line cap when the element is not stretchable. drawElement pushes
 * the facade's own content through setContent, which shows it as a formatted date, a distance from
 * the user, a geocoded locality or plain text. Validation always passes, and getContent returns
 * the shown text.
 */
package com.zenravel.client.android.mobyk.view.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;
import com.zenravel.client.android.mobyk.object.elements.LabelElementFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.utils.DateUtils;
import com.zenravel.client.android.mobyk.utils.GeoUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;

import java.io.IOException;
import java.util.List;

public class LabelElementView extends TextView implements ElementViewInterface {
	
	private static final String TAG = "MBKLabelView";
	
	private ElementViewListener listener;
	
	private ElementFacade elementFacade;

	public LabelElementView(Context context) {
		super(context);
	}

	public LabelElementView(Context context, LabelElementFacade elementFacade) {
		
		super(context);
		
		// Padding is cleared so the text can use the element's full bounds when the line count is
		// worked out.
		this.setPadding(0, 0, 0, 0);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		this.elementFacade = elementFacade;
		
		this.setTextColor(this.elementFacade.getTextColor());
        this.setSingleLine(false);
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getOptimalFontSize(getContext(), this.elementFacade.getTextSize()));
		// The facade's horizontal alignment is OR'ed with vertical centring, replacing the plain
		// vertical gravity set above.
		this.setGravity((elementFacade.getHAlign() | Gravity.CENTER_VERTICAL));
		this.setTypeface(elementFacade.getFont(getContext()));

        // A non-stretchable label is truncated with an ellipsis at the end of the last line that
        // fits.
        if(!elementFacade.isStretchable())
        {

            this.setEllipsize(TextUtils.TruncateAt.END);

            // as many lines as fit in the element height, at least one
            int max = SizeUtils.getOptimalHeight(getContext(), elementFacade.getHeight()) / this.getLineHeight();

            // A height smaller than one line still gets one line; e.g. a height of 100 with
            // 30-pixel lines gives 3, while 20 gives 0, raised to 1.
            if(max < 1)
                max = 1;

            this.setMaxLines(max);
        }


	}

	@Override
	public ElementFacade getElementFacade() {
		return this.elementFacade;
	}

	public void setElementFacade(ElementFacade elementFacade) {
		this.elementFacade = elementFacade;
	}

	
	@Override
	public void drawElement() {

        // Null content leaves the text untouched instead of passing null into the formatting
        // branches.
        if(this.elementFacade.getContent() != null)
            this.setContent(this.elementFacade.getContent());
	}

	protected MobyKActivity getRoot()
	{
		return (MobyKActivity) this.getContext();
	}
	
	@Override
	public void setContent(String content) {

		// A date format wins over any location format; the two are never combined here.
		if(elementFacade.getContentDateFormat() != null) {

			String dateFormated = DateUtils.getDateStringWithFormat(
					content, 
					elementFacade.getContentDateFormat()
			 );

			 this.setText(dateFormated);

		} else if(elementFacade.getContentLocationFormat() != null) {

			// Distance formatting needs the user's current position from the hosting activity.
			if( elementFacade.getContentLocationFormat().equals(ElementFacade.ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE) ) {

                this.setText(
                    GeoUtils.formatLocation(content,
                        elementFacade.getContentLocationFormat(),
                        this.getRoot().getUserPosition()
                    )
                );

            } else if (elementFacade.getContentLocationFormat().equals(ElementFacade.ELEMENT_CONTENT_LOCATION_FORMAT_ADDRESS)){

                // Content is parsed into a location and reverse-geocoded; only the first result's
                // locality is shown.
                Geocoder geoCoder = new Geocoder(this.getContext());
                Location loc = GeoUtils.stringToLocation(content);

                try {
                    // This lookup runs on the calling thread.
                    List<Address> addr = geoCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

                    if(addr != null && addr.size() > 0) {

                        Address actualPoint = addr.get(0);

                        // When no address or locality is found, the previous text stays.
                        if (actualPoint != null)
                            this.setText(actualPoint.getLocality());
                    }

                } catch (IOException e) {
                    // On a geocoder failure the error is printed and the previous text is kept.
                    e.printStackTrace();
                }

            } else {

				// An unknown location format shows the raw content.
				this.setText(content);
			}

		} else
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
		// Returns the formatted text on screen, not the raw content that was passed in.
		return this.getText().toString();
	}

	@Override
	public boolean validElement(StringBuilder error) {
		return true;	
	}

    @Override
    public void setReferentielSelection(List<ItemReferentielVo> items){}

}
