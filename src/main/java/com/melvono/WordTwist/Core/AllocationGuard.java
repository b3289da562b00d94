/*
 * Logs an error naming the runtime class whenever an instance or subclass is constructed while
 * sGuardActive is set.
 */
package com.melvono.WordTwist.Core;

public class AllocationGuard {
	public static boolean sGuardActive = false;
	
	public AllocationGuard ()
	{
		if(sGuardActive)
		{
			DebugLog.e("AllocGuard", "An allocation of type " + this.getClass().getName() + " occurred while the AllocGuard is active.");
		}
	}
}
