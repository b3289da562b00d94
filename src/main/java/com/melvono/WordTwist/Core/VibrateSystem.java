package com.melvono.WordTwist.Core;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrate system for haptic feedback. 
 * 
 * 
 */
public class VibrateSystem {
	
	private Context mContext;
	private Vibrator mVibrator;
	
	/**
	 * Vibrate System contructor.
	 * 
	 * @param context
	 */
	public VibrateSystem(Context context)
	{
		mContext = context;
		
        // Get instance of Vibrator from current Context
        mVibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Vibrate for 50ms.
	 */
	public void vibrate()
	{
		vibrate(50);
	}
	
	
	/**
	 * Vibrate for a specified number of milliseconds.
	 * 
	 * @param milliseconds vibrate time
	 */
	public void vibrate(long milliseconds)
	{
		// The preference is read on every call, so changing it applies at once.
		if (ObjectRegistry.Instance().getPreferenceSystem(mContext).VibrateEnabled)
			mVibrator.vibrate(milliseconds);
	}

}
