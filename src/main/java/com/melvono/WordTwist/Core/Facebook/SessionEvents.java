/*
 * Callback interfaces for the result of signing in, and for the start and end of signing out.
 */
package com.melvono.WordTwist.Core.Facebook;

public class SessionEvents {

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
