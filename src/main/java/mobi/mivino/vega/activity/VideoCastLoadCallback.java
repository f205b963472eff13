/*
 * Checks the result of loading media on the remote player. Success needs nothing further, while
 * failure logs the status and shows the player's failure message.
 */
package mobi.mivino.vega.activity;

import android.util.Log;

class VideoCastLoadCallback implements com.google.android.gms.common.api.ResultCallback<com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult> {
	final VegaVideoPlayActivity activity;

	VideoCastLoadCallback(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult result) {

		if (!result.getStatus().isSuccess()) {
			Log.w("vega", "fail to load video cast = " + result.getStatus());
			activity.showFailure();
		}
	}
}
