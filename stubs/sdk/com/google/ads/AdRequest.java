// Stand-in for AdMob's ad request: holds the targeting; nothing is fetched.
package com.google.ads;

import java.util.Date;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum Gender { FEMALE, MALE }

	public enum ErrorCode { NO_FILL }

	private Gender mGender;

	public void addTestDevice(String device) {
	}

	public void setGender(Gender gender) {
		mGender = gender;
	}

	public Gender getGender() {
		return mGender;
	}

	public void setBirthday(Date birthday) {
	}
}
