package com.zenravel.client.android.mobyk.services.generator.api;

/**
 * Generator of the body modules; the facade is answered by broadcast (BODY_MODULE_FACADE).
 */
public interface BodyModuleGeneratorInterface {

	/**
	 * @param moduleId Id of the body module to generate
	 */
	void getBodyModule(String moduleId);

	/**
	 * @return <code>true</code> while a body module is being generated
	 */
	boolean isInActivity();

}
