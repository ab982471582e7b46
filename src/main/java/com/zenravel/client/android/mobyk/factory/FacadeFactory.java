/*
 * Static factory that picks the concrete classes. It builds the view of an element from its
 * ElementType and the view of a body module from its facade class, and it names the bound service
 * class that loads mobyts. initCustomClass must run first for getContext to return a context. The
 * element and module views are built from the context passed in on each call.
 */
package com.zenravel.client.android.mobyk.factory;

import android.content.Context;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.object.elements.ButtonElementFacade;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;
import com.zenravel.client.android.mobyk.object.elements.LabelElementFacade;
import com.zenravel.client.android.mobyk.object.elements.form.LocalisationElementFacade;
import com.zenravel.client.android.mobyk.object.modules.MapModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.ModuleFacade;
import com.zenravel.client.android.mobyk.services.generator.http.HTTPMobytGenerator;
import com.zenravel.client.android.mobyk.view.element.ButtonElementView;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ImageElementView;
import com.zenravel.client.android.mobyk.view.element.LabelElementView;
import com.zenravel.client.android.mobyk.view.element.LocalisationElementView;
import com.zenravel.client.android.mobyk.view.element.RectElementView;
import com.zenravel.client.android.mobyk.view.element.TextFieldElementView;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.MapModuleView;

/**
 * Gives the classes the application uses: the mobyt service, the view of an element and the view
 * of a body module.
 */
public class FacadeFactory {

	/** Application context of the activity that initialised the factory */
	private static Context context;

	/**
	 * Record the activity that runs the application
	 * @param	activity
	 */
	public static void initCustomClass(MobyKActivity activity) {
		// The application context outlives the activity, so keeping it in this static field does
		// not keep the activity reachable.
		context = activity.getApplicationContext();
	}

	/**
	 * @return	the application context recorded by initCustomClass (null before it)
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * @return	the class of the bound service that loads the mobyts
	 */
	public static Class<?> getMobytServiceClass() {
		return HTTPMobytGenerator.class;
	}

	/**
	 * Build the view of an element by its type; a rect draws only the background
	 * @param	ctx
	 * @param	element
	 * @return	the element view
	 */
	public static ElementViewInterface getElementView(Context ctx, ElementFacade element) {
		// Each branch casts the facade to the subclass that type belongs to, so a mismatched
		// facade throws ClassCastException.
		ElementType type = element.getType();
		if (type == ElementType.BUTTON) {
			return new ButtonElementView(ctx, (ButtonElementFacade) element);
		} else if (type == ElementType.LABEL) {
			return new LabelElementView(ctx, (LabelElementFacade) element);
		} else if (type == ElementType.IMAGE) {
			return new ImageElementView(ctx, element);
		} else if (type == ElementType.TEXTFIELD) {
			return new TextFieldElementView(ctx, element);
		} else if (type == ElementType.LOCALISATION) {
			return new LocalisationElementView(ctx, (LocalisationElementFacade) element);
		}
		// RECT, and any type not listed above, gets a RectElementView.
		return new RectElementView(ctx, element);
	}

	/**
	 * Build the view of a body module: a map module view for a map module
	 * @param	activity
	 * @param	module
	 * @return	the module view
	 */
	public static BodyModuleView getModuleView(MobyKActivity activity, ModuleFacade module) {
		// Chosen by the facade's class, not by a type field.
		if (module instanceof MapModuleFacade) {
			return new MapModuleView(activity, (MapModuleFacade) module);
		}
		return new BodyModuleView(activity, module);
	}
}
