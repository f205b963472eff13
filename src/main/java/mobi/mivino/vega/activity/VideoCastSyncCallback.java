/*
 * After a successful status request to the remote player, schedules message 4 for the activity's
 * castDeadline; a failure logs the status and shows the failure.
 */
package mobi.mivino.vega.activity;

import android.util.Log;

class VideoCastSyncCallback implements com.google.android.gms.common.api.ResultCallback<com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult> {
	final VegaVideoPlayActivity activity;

	VideoCastSyncCallback(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult result) {

		if (result.getStatus().isSuccess()) {
			long timeLeft = activity.castDeadline - System.currentTimeMillis();

			// A deadline 1500 ms away delays message 4 by 1500 ms. With 100 ms or less left,
			// including a deadline already past, the message is sent at once.
			if (timeLeft <= 100) {
				activity.handler.sendEmptyMessage(4);
			} else {
				activity.handler.sendEmptyMessageDelayed(4, timeLeft);
			}
		} else {
			Log.w("vega", "fail to sync video cast status = " + result.getStatus());
			activity.showFailure();
		}
	}
}
