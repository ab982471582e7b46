/*
 * Declares a public class that has no members.
 */
package com.zenravel.client.android.mobyk.services.social;

public class ShareUtils {
}
