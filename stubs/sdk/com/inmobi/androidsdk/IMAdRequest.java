// Stand-in for InMobi's ad request: holds the targeting; nothing is fetched.
package com.inmobi.androidsdk;

public class IMAdRequest {
	public enum GenderType { FEMALE, MALE }

	public enum ErrorCode {}

	private GenderType mGender;

	public void setTestMode(boolean testMode) {
	}

	public void setGender(GenderType gender) {
		mGender = gender;
	}

	public GenderType getGender() {
		return mGender;
	}

	public void setAge(int age) {
	}
}
