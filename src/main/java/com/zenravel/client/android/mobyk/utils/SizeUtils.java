/*
 * Scales layout measures from the reference grid to the device's pixels. Widths scale by screen
 * width and heights by screen height, and both are read from the display metrics on every call.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;

/**
 * Sizes of the screen. Modules are designed on a 320x480 screen
 * (MobyKActivity.BASE_SCREEN_WIDTH/HEIGHT); the optimal sizes scale them to the real screen.
 */
public class SizeUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * @param	width	width on the base screen
	 * @return	the width on this screen
	 */
	public static int getOptimalWidth(Context context, int width) {
		// The float arithmetic runs before rounding so integer division does not truncate. Width
		// 100 on a 1080-pixel screen gives round(100*1080/320) = round(337.5) = 338.
		return Math.round((float) width * getScreenWidth(context) / MobyKActivity.BASE_SCREEN_WIDTH);
	}

	/**
	 * @param	height	height on the base screen
	 * @return	the height on this screen
	 */
	public static int getOptimalHeight(Context context, int height) {
		return Math.round((float) height * getScreenHeight(context) / MobyKActivity.BASE_SCREEN_HEIGHT);
	}

	/**
	 * @param	textSize	text size in pixels on the base screen
	 * @return	the text size in pixels on this screen, scaled like the widths
	 */
	public static float getOptimalFontSize(Context context, int textSize) {
		// Text follows the width ratio and is not rounded, because text sizes accept fractions.
		return (float) textSize * getScreenWidth(context) / MobyKActivity.BASE_SCREEN_WIDTH;
	}
}
