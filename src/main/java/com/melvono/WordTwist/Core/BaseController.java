/*
 * Tracks visibility around allocate and release; the flag changes only after each call returns, so
 * a throwing allocate leaves it unchanged.
 */
package com.melvono.WordTwist.Core;

abstract public class BaseController implements IController 
{
	private boolean mIsVisible;
	
	@Override
	public void show() 
	{
		allocate();	
		mIsVisible = true;
	}

	@Override
	public void hide() 
	{
		release();		
		mIsVisible = false;
	}

	@Override
	public boolean isVisible() 
	{
		return mIsVisible;
	}
}
