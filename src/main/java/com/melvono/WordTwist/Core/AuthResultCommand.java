/*
 * Callback that receives the string result of a user authentication attempt.
 */
package com.melvono.WordTwist.Core;

public interface AuthResultCommand
{
	public void handle(String result);
}
