// Stand-in for AdMob's ad type.
package com.google.ads;

public interface Ad {
}
