/*
 * Builds the message line for a required form element left empty. It names the element by its
 * content or, when that is empty, by its uid.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;

import com.zenravel.client.android.mobyk.object.elements.ElementFacade;

/**
 * Messages of the validation of the form elements
 */
public class ValidatorUtils {

	/**
	 * @param	context
	 * @param	element	the required element left empty
	 * @return	the message "required_field" followed by the element's content, else its uid, and a new line
	 */
	public static String getRequiredMessage(Context context, ElementFacade element) {
		String name = (element.getContent() != null && element.getContent().length() > 0) ? element.getContent()
				: String.valueOf(element.getUid());
		// The string resource is looked up by name at run time. The trailing newline lets several
		// messages be appended into one block.
		return context.getString(context.getResources().getIdentifier("required_field", "string",
				context.getPackageName())) + name + "\n";
	}
}
