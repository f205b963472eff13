/*
 * Handles the result of launching the video receiver application. On success, it stores the
 * session id and marks the channel open before calling attachCastChannel. On failure, it logs the
 * status and shows the failure.
 */
package mobi.mivino.vega.activity;

import android.util.Log;

class VideoCastLaunchCallback implements com.google.android.gms.common.api.ResultCallback<com.google.android.gms.cast.Cast.ApplicationConnectionResult> {
	final CastConnectionListener owner;

	VideoCastLaunchCallback(CastConnectionListener owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(com.google.android.gms.cast.Cast.ApplicationConnectionResult result) {

		if (result.getStatus().isSuccess()) {
			owner.activity.castChannelId = result.getSessionId();
			owner.activity.castChannelOpen = true;
			owner.activity.attachCastChannel();
		} else {
			Log.w("vega", "failed to launch video cast app = " + result.getStatus());
			owner.activity.showFailure();
		}
	}
}
