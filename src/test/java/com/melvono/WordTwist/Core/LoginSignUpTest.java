/*
 * Signs up a new account through LoginSignUpActivity, then logs in with a wrong password and with
 * the right one. Each try fills in the form on a fresh activity, and the saved username and
 * password are read back through the shared PreferenceSystem.
 */
package com.melvono.WordTwist.Core;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginSignUpTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.serverUp();
		TestSupport.freshRegistry();
	}

	/**
	 * Builds a new activity for each try and waits for any toast as the sign that the server reply
	 * was handled. The toast is reset first, so the wait cannot pass on an earlier toast.
	 */
	private LoginSignUpActivity submit(String user, String password) throws Exception {
		ActivityController<LoginSignUpActivity> c = Robolectric.buildActivity(LoginSignUpActivity.class).setup();
		LoginSignUpActivity a = c.get();
		((EditText) a.findViewById(R.id.signupUserName)).setText(user);
		((EditText) a.findViewById(R.id.signupPassword)).setText(password);
		ShadowToast.reset();
		a.findViewById(R.id.signup_login_signup).performClick();
		TestSupport.until(() -> ShadowToast.getLatestToast() != null);
		return a;
	}

	@Test
	public void signUpThenLogInWithWrongAndRightPassword() throws Exception {
		// The nanoTime suffix gives each run a username the server does not yet hold, so the first
		// submit is a sign-up.
		String user = "al" + (System.nanoTime() % 100000);
		// The activity is only built, not set up; it serves just to reach the registry's shared
		// preferences.
		PreferenceSystem prefs = ObjectRegistry.Instance().getPreferenceSystem(Robolectric.buildActivity(LoginSignUpActivity.class).get());

		LoginSignUpActivity signUp = submit(user, "secret");
		assertTrue(signUp.isFinishing());
		assertEquals(LoginSignUpActivity.RESULT_USER_AUTHENTICATED, shadowOf(signUp).getResultCode());
		assertEquals(user, prefs.getUsername());

		// Clearing the username shows that a failed login leaves it empty, and that only the right
		// password sets it again.
		prefs.setUsername("");
		LoginSignUpActivity wrong = submit(user, "guess");
		assertFalse(wrong.isFinishing());
		assertEquals(wrong.getString(R.string.dialog_incorrect_password), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getUsername());

		LoginSignUpActivity right = submit(user, "secret");
		assertTrue(right.isFinishing());
		assertEquals(user, prefs.getUsername());
		// The password is stored in its encoded form, the same form encodePassword gives for the
		// typed text.
		assertEquals(StringUtils.encodePassword("secret"), prefs.getPassword());
	}
}
