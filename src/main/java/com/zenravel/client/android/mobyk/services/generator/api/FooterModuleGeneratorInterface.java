/*
 * Contract for asking a footer generator for its facade, which is delivered later by broadcast.
 */
package com.zenravel.client.android.mobyk.services.generator.api;

/**
 * Generator of the footer module; the facade is answered by broadcast (FOOTER_MODULE_FACADE).
 */
public interface FooterModuleGeneratorInterface {

	void getFooterModule();

}
