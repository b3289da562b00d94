// Stand-in for AdColony's video ad: ready after AdColony.configure; when shown it starts and finishes at once.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyVideoAd {
	public boolean isReady() {
		return AdColony.sConfigured;
	}

	public void show(AdColonyVideoListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onAdColonyVideoStarted();
			listener.onAdColonyVideoFinished();
		});
	}
}
