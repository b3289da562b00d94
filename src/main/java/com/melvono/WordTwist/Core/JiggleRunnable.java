/*
 * Starts an AnimationJiggle on the stored view with the negated angle and the view's centre,
 * measured when run.
 */
package com.melvono.WordTwist.Core;

import android.view.View;

public class JiggleRunnable implements Runnable
{
	private View mView;
	private int mAngle;
	
	public JiggleRunnable(View view, int angle)
	{
		mView = view;
		mAngle = angle;
	}
	
	public void run()
	{
       	AnimationJiggle animJiggle = new AnimationJiggle(mView, -mAngle, mView.getWidth()/2, mView.getHeight()/2);
    	mView.startAnimation(animJiggle);
	}
}
