// Stand-in for Greystripe's error codes (the stand-in never fails).
package com.greystripe.sdk;

public enum GSAdErrorCode {
}
