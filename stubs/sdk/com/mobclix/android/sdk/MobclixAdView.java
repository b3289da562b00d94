// Stand-in for Mobclix's banner view: a plain box with the word "Ad" that reports a load; nothing is fetched.
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.AdBox;

public class MobclixAdView extends AdBox {
	private final List<MobclixAdViewListener> mListeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context context) {
		super(context, Color.rgb(0xe6, 0x51, 0x00));
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		mListeners.add(listener);
	}

	public void getAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (MobclixAdViewListener listener : mListeners)
				listener.onSuccessfulLoad(this);
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
