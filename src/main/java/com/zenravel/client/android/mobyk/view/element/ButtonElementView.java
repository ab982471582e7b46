/*
 * Renders a form element as a tappable Android button whose look is built from its facade: a
 * state-list background, an optional title and an optional icon placed left, right, above or
 * alone. drawElement must run after layout params are set, since icon sizing and padding read
 * their width and height. getButtonStates builds the pressed and normal backgrounds that
 * drawElement installs. A tap goes through selectButton, which tells the listener first and then
 * asks the hosting activity to run the facade's action. setContent later replaces the title text,
 * reformatting it as a date when the facade asks for it.
 */
package com.zenravel.client.android.mobyk.view.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ActionType;
import com.zenravel.client.android.mobyk.fix.FixLayerDrawableCustomShape;
import com.zenravel.client.android.mobyk.object.elements.ButtonElementFacade;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.DateUtils;
import com.zenravel.client.android.mobyk.utils.ElementUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;

import java.util.List;

public class ButtonElementView extends Button implements ElementViewInterface {

    private static final String TAG = "MBKButtonView";

    private ElementViewListener listener;

    /**
     * Read through getButtonFacade as a ButtonElementFacade, so any subclass must keep storing
     * that type here.
     */
    protected ElementFacade elementFacade;

    /**
     * Leaves the facade null, so drawElement, setContent and getButtonStates need the two-argument
     * constructor.
     */
    public ButtonElementView(Context context) {

        this(context, null);
    }

    public ButtonElementView(Context context, ButtonElementFacade elementFacade)
    {
        super(context);

        this.elementFacade = elementFacade;

    }

    @Override
    public ElementFacade getElementFacade() {
        return this.elementFacade;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Builds the background for each state: a pressed layer only when the facade has an action and
     * click colour is enabled, and always a normal layer for the not-selected state. Both are
     * framed by the facade's border colour and scaled border width.
     */
    protected State getButtonStates()
    {
        State states = new State();
        // Turning off focus in touch mode makes the first tap a click rather than a focus change.
        setEnabled(true);
        setFocusableInTouchMode(false);
        setFocusable(false);

        if(elementFacade.getAction() != null && elementFacade.clickColorIsEnabled())
        {
            Drawable[] drOff = ElementUtils.getBackgroundPressedDrawableArrayElement(
                getRoot(),
                getElementFacade(),
                SizeUtils.getOptimalWidth(
                    this.getContext(),
                    elementFacade.getWidth()),
                SizeUtils.getOptimalHeight(
                    this.getContext(),
                    elementFacade.getHeight())
            );

            // Added before the not-selected entry because StateListDrawable uses the first spec
            // that matches, and a pressed, unselected button matches both.
            states.addState(
                new int[] {android.R.attr.state_pressed},
                new FixLayerDrawableCustomShape(
                    drOff,
                    elementFacade.getBorderColor(),
                    SizeUtils.getOptimalWidth(
                        this.getContext(),
                        this.elementFacade.getBorderWidth()),
                    1
                ));
        }

        // The normal layer is sized from the same scaled width and height as the pressed layer, so
        // the two swap without changing bounds.
        Drawable[] drOn = ElementUtils.getBackgroundDrawableArrayElement(
            getRoot(),
            getElementFacade(),
            SizeUtils.getOptimalWidth(
                getContext(), elementFacade.getWidth()),
            SizeUtils.getOptimalHeight(
                getContext(),
                elementFacade.getHeight())
        );

        states.addState(
            new int[] {-android.R.attr.state_selected},
            new FixLayerDrawableCustomShape(
                drOn,
                elementFacade.getBorderColor(),
                SizeUtils.getOptimalWidth(
                    getContext(),
                    this.elementFacade.getBorderWidth()),
                1
            ));

        return states;
    }

    @Override
    public void drawElement() {

        // Default left inset; each icon branch below replaces the whole padding.
        setPadding(5, 0, 0, 0);

        CompatibilityUtils.setDrawable(
            this,
            this.getButtonStates()
        );

        if(this.getButtonFacade().titleIsEnabled()) {

            this.setText(this.elementFacade.getContent());
            this.setTextColor(this.elementFacade.getTextColor());

            SizeUtils.getOptimalHeight(getContext(), this.elementFacade.getTextSize());

            // The scaled font size is passed in pixels, so it must not be scaled again as sp.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getOptimalFontSize(getContext(), this.elementFacade.getTextSize()));

            this.setTypeface(this.elementFacade.getFont(getContext()));

        }

        // Without an icon path, no icon is drawn even when icons are enabled.
        if(this.getButtonFacade().iconIsEnabled() && this.elementFacade.getIconPath() != null)
        {

            int iconPosition = -1;

            // The bitmap is loaded through the hosting activity, so the context must be a
            // MobyKActivity.
            Bitmap bmp = getRoot().readSkin(this.elementFacade.getIconPath());

            if(this.getButtonFacade().titleIsEnabled())
            {

                // icon on the left of the title
                if (this.elementFacade.getIconAlign() == 1) {

                    // The icon is half the layout height and keeps the bitmap's ratio: height 100
                    // gives 50 (integer division), and a 200x100 bitmap gives ratio 2, so the icon
                    // is 100 wide.
                    setMinHeight(15);
                    setMaxHeight(15);

                    BitmapDrawable bmpDr = new BitmapDrawable(getContext().getResources(), bmp);

                    float ratio = (float) bmp.getWidth() / bmp.getHeight();
                    float heightIc = this.getLayoutParams().height * 1 / 2;
                    float widthIc = ratio * heightIc;

                    bmpDr.setBounds(0, 0, (int) widthIc, (int) heightIc);
                    setCompoundDrawables(bmpDr, null, null, null);

                    int paddingLeft = 0;
                    int paddingBottom = 1;

                    // Width left beside the icon, a sixth of which becomes the left inset; width
                    // 300 with a 100-wide icon gives 200 / 6 = 33.
                    int wSqu = (int)(this.getLayoutParams().width - widthIc);

                    paddingLeft += wSqu / 6;

                    // With a border, the scaled border width is added to both insets so the icon
                    // and text stay inside the frame.
                    if (this.elementFacade.hasBorder())
                    {
                        paddingLeft += SizeUtils.getOptimalWidth(this.getContext(), elementFacade.getBorderWidth());
                        paddingBottom += SizeUtils.getOptimalWidth(this.getContext(), elementFacade.getBorderWidth());
                    }

                    this.setPadding(paddingLeft, 0, 0, paddingBottom);

                    // 0 is the left slot in getCompoundDrawables, which the tint step indexes with
                    // this value.
                    iconPosition = 0;
                }

                // icon above the title
                if (this.elementFacade.getIconAlign() == 3)
                {
                    // Pushing the content to the bottom leaves room for the icon above the title.
                    this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                    setMinHeight(15);
                    setMaxHeight(15);

                    BitmapDrawable bmpDr = new BitmapDrawable(getContext().getResources(), bmp);

                    float ratio = (float) bmp.getWidth() / bmp.getHeight();
                    float heightIc = this.getLayoutParams().height * 1 / 2;
                    float widthIc = ratio * heightIc;

                    bmpDr.setBounds(0, 0, (int) widthIc, (int) heightIc);
                    this.setCompoundDrawables(null, bmpDr, null, null);

                    int paddingTop = 0;
                    int paddingBottom = 1;

                    // A third of the height left over becomes the top inset; height 100 with a
                    // 50-high icon gives 50 / 3 = 16.
                    int hSqu = (int)(this.getLayoutParams().height - heightIc);

                    paddingTop += hSqu / 3;

                    if (this.elementFacade.hasBorder())
                    {
                        paddingTop += SizeUtils.getOptimalWidth(this.getContext(), elementFacade.getBorderWidth());
                        paddingBottom += SizeUtils.getOptimalWidth(this.getContext(), elementFacade.getBorderWidth());
                    }

                    this.setPadding(0, paddingTop, 0, paddingBottom);

                    // 1 is the top slot in getCompoundDrawables.
                    iconPosition = 1;
                }

                // icon on the right of the title
                if (this.elementFacade.getIconAlign() == 2)
                {
                    setMinHeight(15);
                    setMaxHeight(15);

                    BitmapDrawable bmpDr = new BitmapDrawable(getContext().getResources(), bmp);

                    float ratio = (float) bmp.getWidth() / bmp.getHeight();
                    float heightIc = this.getLayoutParams().height * 1 / 2;
                    float widthIc = ratio * heightIc;

                    bmpDr.setBounds(0, 0, (int) widthIc, (int) heightIc);

                    setCompoundDrawables(null, null, bmpDr, null);

                    int paddingRight = 0;
                    int paddingBottom = 1;

                    // Same sixth-of-the-free-width rule as the left case, applied as right
                    // padding.
                    int wSqu = (int)(this.getLayoutParams().width - widthIc);

                    paddingRight += wSqu / 6;

                    if (this.elementFacade.hasBorder())
                    {
                        paddingRight += SizeUtils.getOptimalWidth(this.getContext(), elementFacade.getBorderWidth());
                        paddingBottom += SizeUtils.getOptimalWidth(this.getContext(), elementFacade.getBorderWidth());
                    }

                    setPadding(0, 0, paddingRight, paddingBottom);

                    // 2 is the right slot in getCompoundDrawables.
                    iconPosition = 2;
                }

            } else {

                // With no title, the icon takes two thirds of the height and is centred vertically
                // through top padding: height 90 gives a 60-high icon and (90 - 60) / 2 = 15.
                BitmapDrawable bmpDr = new BitmapDrawable(getContext().getResources(), bmp);

                float ratio = (float) bmp.getWidth() / bmp.getHeight();
                float heightIc = this.getLayoutParams().height * 2 / 3;
                float widthIc = ratio * heightIc;

                bmpDr.setBounds(0, 0, (int) widthIc, (int) heightIc);
                int padding = (int)(this.getLayoutParams().height - heightIc);
                padding /= 2;
                this.setPadding(0, padding, 0, 0);
                this.setCompoundDrawables(null, bmpDr, null, null);

                iconPosition = 1;
            }

            // Stays at -1 when the icon align value matches none of the title cases, so no tint is
            // tried on an empty slot.
            if(iconPosition > -1 && this.getButtonFacade().hasIconTintColor()) {

                    // SRC_IN paints the tint only where the icon has pixels, keeping its
                    // transparency.
                    this.getCompoundDrawables()[iconPosition].setColorFilter(getButtonFacade().getIconTintColor(), PorterDuff.Mode.SRC_IN);
            }
        }

        // Reapplied after styling so the button still clicks on the first tap.
        setFocusable(false);

        setFocusableInTouchMode(false);

        // Only buttons with an action react to taps; others ignore clicks so they do not act as
        // pressed.
        if(elementFacade.getAction() != null) {

            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    selectButton();

                }

            });
        } else
            this.setClickable(false);

        // A BACK action button is drawn and wired, then hidden with GONE so it takes no layout
        // space.
        if(elementFacade.getAction() != null && elementFacade.getAction().getType() == ActionType.BACK)
            this.setVisibility(GONE);

    }

    private ButtonElementFacade getButtonFacade()
    {
        return (ButtonElementFacade)this.elementFacade;
    }

    /**
     * The listener is told before the action runs, so it sees the selection before any screen
     * change the action triggers.
     */
    public void selectButton() {

        if(this.listener != null)
            this.listener.elementIsSelected(this);

        if(elementFacade.getAction() != null)
            getRoot().executeAction(elementFacade.getAction());
    }

    /**
     * Casts the context, so this view must be created with a MobyKActivity or the cast throws.
     */
    public MobyKActivity getRoot()
    {
        return (MobyKActivity) getContext();
    }

    @Override
    public void setContent(String content) {

        // Content is dropped when the title is disabled; otherwise a date format, if set, is
        // applied before display.
        if(this.getButtonFacade().titleIsEnabled()) {

            String scontent = (elementFacade.getContentDateFormat() != null) ?
                DateUtils.getDateStringWithFormat(
                    content,
                    elementFacade.getContentDateFormat()
                ) : content;

            this.setText(scontent);
        }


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
    public void setImage(android.graphics.Bitmap bmp) {

    }

    @Override
    public String getContent() {
        // Returns the shown title, so a date-formatted value comes back formatted.
        return this.getText().toString();
    }

    @Override
    public boolean validElement(StringBuilder error) {
        return true;
    }

    @Override
    public void setReferentielSelection(List<ItemReferentielVo> items) {

    }

    /**
     * A StateListDrawable subclass that passes state changes straight to the parent.
     */
    protected class State extends StateListDrawable
    {

        @Override
        protected boolean onStateChange(int[] stateSet) {

            return super.onStateChange(stateSet);
        }

    }
}
