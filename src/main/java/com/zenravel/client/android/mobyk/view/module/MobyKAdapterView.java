/*
 * A relative-layout cell that stores the uid of the mobyt it displays and has a minimum height
 * scaled from the reference grid.
 */
package com.zenravel.client.android.mobyk.view.module;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.utils.SizeUtils;

/**
 * Cell showing the elements of one mobyt; it keeps the uid of the mobyt it shows.
 */
public class MobyKAdapterView extends RelativeLayout {

	/** Uid of the mobyt shown in the cell, null while the cell is empty */
	private String mobytUid;

	/**
	 * @param context
	 * @param cellHeight	Height of the cell in the 320x480 reference grid
	 */
	public MobyKAdapterView(Context context, int cellHeight) {
		super(context);
		// This is only a minimum, so taller content still grows the cell. A height of 60 on an
		// 800-pixel-tall screen gives 60*800/480 = 100.
		setMinimumHeight(SizeUtils.getOptimalHeight(context, cellHeight));
	}

	public String getMobytUid() {
		return mobytUid;
	}

	public void setMobytUid(String mobytUid) {
		this.mobytUid = mobytUid;
	}
}
