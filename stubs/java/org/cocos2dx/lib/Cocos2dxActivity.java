/*
 * Stand-in for the Cocos2d-x engine's Java side (the engine is not here): an Activity that shows the
 * view from onCreateView(). There is no renderer, so it drives no GL lifecycle.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
