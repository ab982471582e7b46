/*
 * Base for chooser activities: subclasses fill the RelativeLayout created in onCreate and return
 * their choice from getResults. terminateChoice sends that choice back to the caller under
 * RESULTS_EXTRA.
 */
package com.zenravel.client.android.mobyk.accessory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Mother class of the accessory activities: an activity opened from a form element to choose
 * values, which it hands back in the "results" extra of its result.
 */
public class AccessoryActivity extends FragmentActivity {

	/** Name of the extra of the result holding the chosen values */
	public static final String RESULTS_EXTRA = "results";

	/** Content view of the activity */
	protected RelativeLayout layout;

	/**
	 * @return	Width of the content view
	 */
	protected int getWidthLayout() {
		// Subclasses override this to size the content view. The default fills the window.
		return RelativeLayout.LayoutParams.MATCH_PARENT;
	}

	/**
	 * @return	Height of the content view
	 */
	protected int getHeightLayout() {
		return RelativeLayout.LayoutParams.MATCH_PARENT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new RelativeLayout(this);
		// The size is read from the two getters when the view is set, so an override only takes
		// effect if it returns its value by this point.
		setContentView(layout, new RelativeLayout.LayoutParams(getWidthLayout(), getHeightLayout()));
	}

	/**
	 * @return	The values chosen in the activity
	 */
	protected ArrayList<Parcelable> getResults() {
		// By default this returns an empty list, so terminateChoice then sends back an empty
		// "results" list.
		return new ArrayList<Parcelable>();
	}

	/**
	 * Give the chosen values back to the calling activity and close
	 */
	protected void terminateChoice() {
		Intent data = new Intent();
		data.putParcelableArrayListExtra(RESULTS_EXTRA, getResults());
		// MobyKMainActivity reads the results only for RESULT_OK with non-null data, and it uses
		// only the first item, as an Address.
		setResult(RESULT_OK, data);
		finish();
	}
}
