/*
 * Shared constants: a Google project id value and the key name "message".
 */
package com.zenrobex.genesis;

public interface SkParentConfig {

	public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	public static final String MESSAGE_KEY = "message";

}
