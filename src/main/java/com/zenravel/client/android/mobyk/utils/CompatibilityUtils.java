/*
 * Gathers three platform calls in one place: setting a view background, setting an image view's
 * alpha, and building a bare Notification by assigning its fields.
 */
package com.zenravel.client.android.mobyk.utils;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Calls whose form changed between the versions of Android
 */
public class CompatibilityUtils {

	/**
	 * Set the background of a view
	 */
	public static void setDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * Set the alpha (0-255) of the image of an image view
	 */
	public static void setImageAlpha(ImageView view, int alpha) {
		view.setImageAlpha(alpha);
	}

	/**
	 * Build a notification; the caller sets its content (setLatestEventInfo) afterwards
	 * @param	context
	 * @param	icon	icon resource
	 * @param	message	ticker text
	 * @param	when	time of the notification
	 */
	public static Notification buildNotification(Context context, int icon, String message, long when) {
		// Only the icon, ticker text and time are set here. Nothing in this method sets the
		// content text or posts the notification; the caller does both.
		Notification notification	= new Notification();
		notification.icon			= icon;
		notification.tickerText		= message;
		notification.when			= when;
		return notification;
	}
}
