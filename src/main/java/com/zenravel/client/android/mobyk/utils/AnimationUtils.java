/*
 * Two one-shot view animations: a slide up into place from one view height below, and a fade to
 * transparent, each run for the given duration.
 */
package com.zenravel.client.android.mobyk.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the views
 */
public class AnimationUtils {

	/**
	 * Slide a view up from its own height below its place
	 * @param	view
	 * @param	duration	in milliseconds
	 * @param	listener	called at the end (may be null)
	 */
	public static void animateTranslateUp(View view, int duration, Animation.AnimationListener listener) {
		// Before layout getHeight is 0, so the height from the layout params is used. MATCH_PARENT
		// or WRAP_CONTENT there are negative, and Math.max turns them into 0, which gives no
		// slide.
		int height = view.getHeight() > 0 ? view.getHeight()
				: (view.getLayoutParams() != null ? view.getLayoutParams().height : 0);
		Animation animation = new TranslateAnimation(0, 0, Math.max(height, 0), 0);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	/**
	 * Fade a view out
	 * @param	view
	 * @param	duration	in milliseconds
	 */
	public static void animateDisappear(View view, int duration) {
		// No fill-after is set, so when the fade ends the view is drawn opaque again unless its
		// visibility is changed.
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
}
