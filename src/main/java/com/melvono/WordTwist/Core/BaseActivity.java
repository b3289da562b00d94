/*
 * Base activity that reports each resume and pause to WordTwist's static methods after the
 * framework callback runs.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;

public class BaseActivity extends Activity {

	protected boolean mPaused;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		WordTwist.activityResumed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		WordTwist.activityPaused();
	}	
	
	
	public boolean getmPaused() {
		return mPaused;
	}	
}
