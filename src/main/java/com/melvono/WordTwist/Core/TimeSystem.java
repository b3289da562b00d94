/*
 * Supplies the current wall-clock time in milliseconds since the epoch; update and reset do
 * nothing, so instances hold no state.
 */
package com.melvono.WordTwist.Core;

public class TimeSystem extends BaseObject {
	
	public TimeSystem() { }
	
	@Override
	public void update(BaseObject parent) {
	}
	
	@Override
	public void reset() {
	}
	
	// =============================================================================================
	// Methods
	// =============================================================================================
	
    public long getTimeMilliseconds() {
    	return System.currentTimeMillis();    	
    }    
}
