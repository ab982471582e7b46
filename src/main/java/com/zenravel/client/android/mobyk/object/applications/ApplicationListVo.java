package com.zenravel.client.android.mobyk.object.applications;

/**
 * Applications a user has joined, as listed by the server.
 */
public class ApplicationListVo {
}
