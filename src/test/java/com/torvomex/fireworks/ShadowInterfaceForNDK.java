/*
 * Robolectric shadow that replaces the native callCppFunction with a recorder. Each call is
 * appended to a static list as "id,tag,msg", which tests read.
 */
package com.torvomex.fireworks;

import com.torvomex.ndk.InterfaceForNDK;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what reaches the game's C++ side. */
@Implements(InterfaceForNDK.class)
public class ShadowInterfaceForNDK {
	/**
	 * Static, and nothing here clears it. StartupTest.resetGame empties it before each test.
	 */
	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void callCppFunction(int id, int tag, String msg) {
		calls.add(id + "," + tag + "," + msg);
	}
}
