/*
 * Launches the receiver application with the given id once the cast client connects, except on the
 * connection that follows a suspension.
 */
package mobi.mivino.vega.activity;

import android.os.Bundle;
import android.util.Log;

class ImageCastConnectionCallbacks implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks {
	final VegaImagePlayActivity activity;

	ImageCastConnectionCallbacks(VegaImagePlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnected(Bundle bundle) {
		// castSuspended is set by the int callback; the next Bundle callback clears it and
		// skips the launch.
		if (activity.castSuspended) {
			activity.castSuspended = false;
		} else {
			// The launch result goes to a callback built with this listener. An exception thrown
			// by the call itself shows the cast error here.
			try {
				com.google.android.gms.cast.Cast.CastApi.launchApplication(activity.castApiClient, "CC1AD845").setResultCallback(new CastLaunchCallback(this));
			} catch (Exception e) {
				Log.w("vega", "failed to launch image cast app", e);
				activity.showCastError();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Marking the suspension makes the next onConnected skip the launch.
		activity.castSuspended = true;
	}
}
