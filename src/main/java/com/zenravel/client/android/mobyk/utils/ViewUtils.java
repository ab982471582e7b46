/*
 * Applies a two-colour, top-to-bottom gradient as a view group's background, and does nothing when
 * no shade is given.
 */
package com.zenravel.client.android.mobyk.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import com.zenravel.client.android.mobyk.object.BGShadeVo;

/**
 * Drawing helpers for the views
 */
public class ViewUtils {

	/**
	 * Set a vertical gradient (start colour at the top) as background of a group
	 * @param	group
	 * @param	shade	colours of the gradient
	 * @param	width
	 * @param	height
	 */
	public static void addGradientToView(ViewGroup group, BGShadeVo shade, int width, int height) {
		if (shade == null) {
			return;
		}
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { shade.getStartColor(), shade.getEndColor() });
		gradient.setSize(width, height);
		// Routed through CompatibilityUtils so the background call stays in one place. setSize
		// only sets the drawable's intrinsic size.
		CompatibilityUtils.setDrawable(group, gradient);
	}
}
