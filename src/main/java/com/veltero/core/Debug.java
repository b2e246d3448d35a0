/*
 * Provides a static Assert entry point that takes a boolean condition.
 */
package com.veltero.core;

public class Debug {

	public static void Assert(boolean condition) {
	}
}
