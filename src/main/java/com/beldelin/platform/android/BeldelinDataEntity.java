package com.beldelin.platform.android;

/** The data part of a platform reply, as the text it came in. */
public class BeldelinDataEntity {
	/**
	 * Empty when the order request failed; getOrder never passes null.
	 */
	private final String data;

	BeldelinDataEntity(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
