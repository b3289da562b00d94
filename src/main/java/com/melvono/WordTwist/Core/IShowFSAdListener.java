/*
 * Callbacks taking the activity for three outcomes: a shown ad dismissed, an ad not to show, or
 * none available.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;

public interface IShowFSAdListener
{
	public void onShownAdDismissed(Activity thisActivity);
	public void onShouldNotShow(Activity thisActivity);
	public void onNoAdToShow(Activity thisActivity);
}
