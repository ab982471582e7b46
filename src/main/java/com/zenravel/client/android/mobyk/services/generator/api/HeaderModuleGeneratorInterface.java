/*
 * Contract for asking a header generator for its facade, which is delivered later by broadcast.
 */
package com.zenravel.client.android.mobyk.services.generator.api;

/**
 * Generator of the header module; the facade is answered by broadcast (HEADER_MODULE_FACADE).
 */
public interface HeaderModuleGeneratorInterface {

	void getHeaderModule();

}
