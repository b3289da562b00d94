/*
 * Loads each font asset once and returns the same Typeface object to every later caller of that
 * path.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Each font asset is loaded once and shared.
 */
public class Typefaces {
	private static final HashMap<String, Typeface> sCache = new HashMap<String, Typeface>();

	public static Typeface get(Context context, String assetPath) {
		// The lock makes concurrent first calls for the same path create the Typeface only once.
		synchronized (sCache) {
			Typeface typeface = sCache.get(assetPath);
			if (typeface == null) {
				// The context is used only on the first load of each path.
				typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
				sCache.put(assetPath, typeface);
			}
			return typeface;
		}
	}
}
