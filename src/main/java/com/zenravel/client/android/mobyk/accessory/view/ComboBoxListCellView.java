/*
 * A list row for a combo box that shows one referential item's name as a single line of black
 * text. It remembers the item's uid so callers can tell which item a row holds.
 */
package com.zenravel.client.android.mobyk.accessory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.utils.SizeUtils;

public class ComboBoxListCellView extends RelativeLayout {

	private String uid;

	protected TextView name;

	public ComboBoxListCellView(Context context) {
		super(context);

		setMinimumHeight(90);

		name = new TextView(getContext());
		name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		name.setTextColor(Color.BLACK);
		name.setSingleLine(true);
		name.setTextSize(24);
		name.setTypeface(Typeface.DEFAULT);

		// The label width is 80% of the screen width, e.g. 720 px gives 576; the height matches
		// the row's 90 minimum.
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams((int) (SizeUtils.getScreenWidth(getContext()) * 0.8), 90);
		nameParams.leftMargin = SizeUtils.getOptimalWidth(getContext(), 4);
		addView(name, nameParams);
	}

	public void updateContent(ItemReferentielVo item, boolean selected) {		
		// The label is rewritten only when the row gets a different item, so rebinding the same
		// uid costs nothing.
		if (uid == null || !uid.equals(item.getUid())) {
			uid = item.getUid();
			name.setText(item.getName());
		}
	}	

	public String getCellUid() {
		return uid;
	}

	/**
	 * Resetting uid to null makes the next updateContent always set the label again.
	 */
	public void clearContent() {
		uid = null;
		name.setText("Tous");
	}

}
