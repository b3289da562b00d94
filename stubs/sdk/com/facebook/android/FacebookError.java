// Stand-in for the old Facebook SDK's error type.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
