// Stand-in for the Facebook SDK's request task: runs a Request off the main thread and answers its callback on it.
package com.facebook;

import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {
	private final Request mRequest;

	public RequestAsyncTask(Request request) {
		mRequest = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return mRequest.executeAndWait();
	}

	@Override
	protected void onPostExecute(Response response) {
		mRequest.mCallback.onCompleted(response);
	}
}
