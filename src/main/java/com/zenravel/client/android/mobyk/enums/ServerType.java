/*
 * Maps a saved number to an API server choice.
 */
package com.zenravel.client.android.mobyk.enums;

/**
 * API servers the application can use. DEFAULT reads "mobyk.solr.api", the others the same key
 * with ".us", ".beta" or ".dev".
 */
public enum ServerType {
	DEFAULT(0),
	AMERICAS(1),
	BETA(2),
	DEV(3);

	private final int value;

	ServerType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @param	value	saved value of a server type
	 * @return	the server type of this value, DEFAULT for an unknown value
	 */
	public static ServerType getServerType(int value) {
		for (ServerType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return DEFAULT;
	}
}
