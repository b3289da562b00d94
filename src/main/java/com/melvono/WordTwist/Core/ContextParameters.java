/*
 * Plain mutable holder, with no logic, for the context, game and view sizes, view scale factors
 * and two rendering-capability flags.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;

public class ContextParameters {
	public Context 	context;
	public int 		gameWidth;
	public int 		gameHeight;
	public int 		viewWidth;
	public int 		viewHeight;
	public float 	viewScaleX;
	public float 	viewScaleY;
	public boolean 	supportsDrawTexture;
	public boolean 	supportsVBOs;
}
