/*
 * An indeterminate progress spinner that starts hidden and is switched by visibility; startLoader
 * also raises it above its siblings.
 */
package com.zenravel.client.android.mobyk.view;

import android.view.View;
import android.widget.ProgressBar;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;

/**
 * Loader of the application: an indeterminate spinner shown above the other views of the
 * activity container while a request runs.
 */
public class LoaderView extends ProgressBar {

	public LoaderView(MobyKActivity context) {
		super(context);
		setIndeterminate(true);
		setVisibility(View.GONE);
	}

	/**
	 * Show the loader above the other views and start its animation
	 */
	public void startLoader() {
		setVisibility(View.VISIBLE);
		// bringToFront moves it to the end of its parent's children, so it draws over the views
		// added after it.
		bringToFront();
	}

	/**
	 * Hide the loader, which stops its animation
	 */
	public void stopLoader() {
		setVisibility(View.GONE);
	}
}
