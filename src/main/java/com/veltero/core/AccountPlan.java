/*
 * Maps each account plan to a fixed int code, returned by getValue.
 */
package com.veltero.core;

public enum AccountPlan {

	UNKNOWN(0),
	FREE(1),
	PREMIUM_TIER_1(2),
	PREMIUM_TIER_2(3),
	PREMIUM_TIER_3(4);

	private final int value;

	AccountPlan(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
