// Stand-in for the Facebook SDK's request response: the answer read from stubs/facebook.json, or an error.
package com.facebook;

public class Response {
	final Object mBody;
	private final RequestError mError;

	public static class RequestError {
		private final String mMessage;

		RequestError(String message) {
			mMessage = message;
		}

		public String getErrorMessage() {
			return mMessage;
		}
	}

	Response(Object body, String errorMessage) {
		mBody = body;
		mError = errorMessage == null ? null : new RequestError(errorMessage);
	}

	public RequestError getError() {
		return mError;
	}

	@Override
	public String toString() {
		return "{Response: " + (mError == null ? mBody : "error " + mError.mMessage) + "}";
	}
}
