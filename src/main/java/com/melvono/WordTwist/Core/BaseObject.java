package com.melvono.WordTwist.Core;

/**
 * Base class for objects that can be updated and reset.
 */
public abstract class BaseObject extends AllocationGuard {
    public abstract void reset();
    
    public static int INDEX_TEXT = 0;
    public static int INDEX_IMAGE = 1;
    
    /**
     * Does nothing by default; subclasses override it for their own per-update work.
     */
    public void update(BaseObject parent) {
    }
}
