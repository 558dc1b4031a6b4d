/*
 * Holds a class whose private constructor and static invoke method throw on every call.
 */
package com.calratec.sdk.a.hide;

import com.calvenex.zombie.townsurvival.StringDecoder;

public class Helper$InvokeStub {


	private Helper$InvokeStub(Object... args) {
		throw new IllegalStateException(StringDecoder.decode(""));
	}

	/**
	 * Ignores its arguments and throws IllegalStateException, with a message from StringDecoder.
	 */
	private static Object invoke(Object... args) {
		throw new IllegalStateException(StringDecoder.decode(""));
	}

}
