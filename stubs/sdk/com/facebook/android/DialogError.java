// Stand-in for the old Facebook SDK's dialog error.
package com.facebook.android;

public class DialogError extends Throwable {
}
