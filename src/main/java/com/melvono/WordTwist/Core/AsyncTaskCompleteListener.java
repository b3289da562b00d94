/*
 * Callback that receives the result of an asynchronous task once it completes.
 */
package com.melvono.WordTwist.Core;

public interface AsyncTaskCompleteListener<T> {
	void onComplete(T result);
}
