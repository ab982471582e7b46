/*
 * Base view for body modules. draw adds a fixed-height bodyContainer after the module's own
 * drawing, then shows the static medias. The mobyt selection, navigation and refresh hooks do
 * nothing here, so subclasses can override them. validForm checks the form elements named by an
 * action's mapping, finds them by tag, and collects their errors into one message.
 */
package com.zenravel.client.android.mobyk.view.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleFacade;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;

import java.util.List;

/**
 * View of a body module. A plain body (a form) shows its elements; subclasses such as the map
 * put their content in bodyContainer.
 */
public class BodyModuleView extends ModuleView {

	/** Container of the body content, sized with the module height once drawn */
	protected RelativeLayout bodyContainer;

	public BodyModuleView(Context context) {
		super(context);
	}

	public BodyModuleView(MobyKActivity context, ModuleFacade module) {
		super(context, module);
		bodyContainer = new RelativeLayout(context);
	}

	/**
	 * @return	<code>true</code> if the body handled the back itself
	 */
	public boolean internalBack() {
		// The default is false: a plain body never consumes the back.
		return false;
	}

	@Override
	public RelativeLayout getMainContainer() {
		return this;
	}

	@Override
	public boolean draw() {
		// The container is added only when the base drawing succeeded; otherwise the container
		// stays detached and draw returns false.
		if (super.draw()) {
			// Fixed height, so subclasses can place their views from the bottom of the container.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.getOptimalHeight(getContext(), module.getHeight()));
			// The height is module.getHeight() scaled to the screen, e.g. 240 on an 800-pixel-tall
			// screen gives 240*800/480 = 400.
			addView(bodyContainer, params);
			updateMedias(null, false, this);
			return true;
		}
		return false;
	}

	/**
	 * Select the previous mobyt; a plain body has no selection
	 */
	public void selectPreviousMobyt() {
	}

	/**
	 * Select the next mobyt; a plain body has no selection
	 */
	public void selectNextMobyt() {
	}

	/**
	 * @return	Uid of the selected mobyt, null when none is selected
	 */
	public String getSelectedMobytId() {
		return null;
	}

	/**
	 * Forget the mobyts shown by the body; a plain body shows none
	 */
	public void refresh() {
	}

	/**
	 * Show the mobyts; a plain body shows none
	 */
	@Override
	public void updateViewWithMobyts(MobytListVo mobyts) {
	}

	/**
	 * Check the element views that the form mapping names; the gathered errors are shown in the
	 * message box.
	 * @param	elementMapping	form mapping of the submitted action
	 * @return	<code>true</code> if every element is valid
	 */
	public boolean validForm(List<? extends FormActionVo> elementMapping) {
		boolean isValid		= true;
		StringBuilder error	= new StringBuilder();
		if (elementMapping != null) {
			for (FormActionVo form : elementMapping) {
				// Element views are tagged with their element uid, so the mapping's uid finds the
				// view. Views that are not found, or are not element views, are skipped.
				View v = findViewWithTag(form.getElementUid());
				// Every element is checked with no early exit, so the error text gathers all
				// failures for one message.
				if (v instanceof ElementViewInterface && !((ElementViewInterface) v).validElement(error)) {
					isValid = false;
				}
			}
		}
		if (!isValid) {
			getRootActivity().showMessage(error.toString());
		}
		return isValid;
	}
}
