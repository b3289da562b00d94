/*
 * Single-method callback that passes one result, typed as Object, to its implementer.
 */
package com.melvono.WordTwist.Core;

public interface OnTaskCompleted {
	void onTaskCompleted(Object postArgument);
}
