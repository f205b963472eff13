/*
 * When the cast client fails to connect, logs the connection result and shows the player's failure
 * message; nothing is retried here.
 */
package mobi.mivino.vega.activity;

import android.util.Log;

class VideoCastConnectionFailedListener implements com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
	final VegaVideoPlayActivity activity;

	VideoCastConnectionFailedListener(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {

		Log.w("vega", "video cast connection failed = " + result);
		activity.showFailure();
	}
}
