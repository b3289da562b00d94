// Stand-in for the Facebook SDK's feed dialog: no page is shown; the post is recorded and answered with a post id.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's feed dialog, show displays nothing and the session is ignored; the parameters
 * go to SENT and a post id is answered.
 */
public class WebDialog extends Dialog {
	/** The parameters of every feed dialog shown, in order. */
	public static final List<Bundle> SENT = new ArrayList<Bundle>();

	private final Bundle mParameters;
	private final OnCompleteListener mListener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context mContext;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			mContext = context;
			mParameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mParameters, mListener);
		}
	}

	private WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
		super(context);
		mParameters = parameters;
		mListener = listener;
	}

	@Override
	public void show() {
		SENT.add(mParameters);
		final Bundle values = new Bundle();
		values.putString("post_id", mParameters.getString("to") + "_" + SENT.size());
		new Handler(Looper.getMainLooper()).post(() -> mListener.onComplete(values, null));
	}
}
