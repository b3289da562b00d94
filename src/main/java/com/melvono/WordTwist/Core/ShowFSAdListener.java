/*
 * Callback for the full-screen ad shown after a successful awards sync; dismissed, suppressed or
 * missing, every outcome calls show(500) on the success flash.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;

final class ShowFSAdListener implements IShowFSAdListener {
	final AwardsActivity.TaskGetStats taskGetStats;
	private final FlashDelegate successFlash;

	ShowFSAdListener(AwardsActivity.TaskGetStats taskGetStats,
			FlashDelegate successFlash) {

		this.taskGetStats = taskGetStats;
		this.successFlash = successFlash;
	}

	@Override
	public void onShownAdDismissed(Activity showingActivity) {
		successFlash.show(500);
	}

	@Override
	public void onShouldNotShow(Activity showingActivity) {
		successFlash.show(500);
	}

	@Override
	public void onNoAdToShow(Activity showingActivity) {
		successFlash.show(500);
	}
}
