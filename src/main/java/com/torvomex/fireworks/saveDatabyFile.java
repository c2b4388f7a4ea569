/*
 * The constructor takes a Context and neither stores nor uses it.
 */
package com.torvomex.fireworks;

import android.content.Context;

public class saveDatabyFile {
	public saveDatabyFile(Context context) {
	}
}
