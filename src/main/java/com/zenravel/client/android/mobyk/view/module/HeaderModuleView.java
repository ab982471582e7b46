/*
 * The header module view draws its elements directly into itself and shows its static medias after
 * a successful draw; it ignores mobyt updates.
 */
package com.zenravel.client.android.mobyk.view.module;

import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleFacade;

/**
 * View of the header module: its elements are drawn in this view, which also holds the user's
 * content (initUserContent).
 */
public class HeaderModuleView extends ModuleView {

	public HeaderModuleView(MobyKActivity context, ModuleFacade module) {
		super(context, module);
	}

	@Override
	public RelativeLayout getMainContainer() {
		// Returning itself places the elements straight into this layout, with no inner container.
		return this;
	}

	@Override
	public boolean draw() {
		if (super.draw()) {
			// Static medias are shown once the elements are laid out
			updateMedias(null, false, this);
			return true;
		}
		return false;
	}

	/**
	 * The header shows no mobyt
	 */
	@Override
	public void updateViewWithMobyts(MobytListVo mobyts) {
	}
}
