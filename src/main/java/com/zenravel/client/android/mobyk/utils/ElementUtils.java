/*
 * Builds GradientDrawable backgrounds for element views, sized to the given width and height and
 * filled with the element's normal or pressed colour. The single-drawable form adds the border as
 * a stroke whose width is scaled from the reference screen through SizeUtils. The array forms
 * return one colour layer each and leave the border out.
 */
package com.zenravel.client.android.mobyk.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;

/**
 * Backgrounds of the elements, from their colours
 */
public class ElementUtils {

	/**
	 * Background of an element with its border
	 * @param	activity
	 * @param	element
	 * @param	width
	 * @param	height
	 */
	public static Drawable getBackgroundDrawableElement(MobyKActivity activity, ElementFacade element, int width,
			int height) {
		GradientDrawable background = colorDrawable(element.getBackgroundColor(), width, height);
		if (element.hasBorder()) {
			// The border width is given on the base screen and scaled to this screen's width. For
			// example, 2 on a 720-pixel-wide screen becomes round(2*720/320) = round(4.5) = 5.
			background.setStroke(SizeUtils.getOptimalWidth(activity, element.getBorderWidth()), element.getBorderColor());
		}
		return background;
	}

	/**
	 * Layers of the background of an element (the border is drawn by FixLayerDrawableCustomShape)
	 */
	public static Drawable[] getBackgroundDrawableArrayElement(MobyKActivity activity, ElementFacade element,
			int width, int height) {
		return new Drawable[] { colorDrawable(element.getBackgroundColor(), width, height) };
	}

	/**
	 * Layers of the background of a pressed element
	 */
	public static Drawable[] getBackgroundPressedDrawableArrayElement(MobyKActivity activity, ElementFacade element,
			int width, int height) {
		return new Drawable[] { colorDrawable(element.getBackgroundPressedColor(), width, height) };
	}

	/**
	 * Shared by all three builders. setSize only sets the drawable's intrinsic size, which a
	 * layout may still stretch.
	 */
	private static GradientDrawable colorDrawable(int color, int width, int height) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setSize(width, height);
		return drawable;
	}
}
