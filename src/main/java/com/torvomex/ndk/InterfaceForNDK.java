/*
 * Connects Java to the game's native side. Native code calls callJavaFunction, which forwards to
 * the CallProcessor given to init. callCppFunction carries calls the other way.
 */
package com.torvomex.ndk;

import com.torvomex.fireworks.CallProcessor;

/**
 * The bridge between Java and the game's C++ side.
 */
public class InterfaceForNDK {
	private static CallProcessor processor;

	public static void init(CallProcessor callProcessor) {
		processor = callProcessor;
	}

	public static native void callCppFunction(int id, int tag, String msg);

	// C++ 调用 Java
	public static void callJavaFunction(int id, int tag, String msg) {
		// If init has not run, processor is null and this throws NullPointerException.
		processor.process(id, tag, msg);
	}
}
