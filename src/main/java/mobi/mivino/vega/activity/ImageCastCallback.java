/*
 * Logs the status code and shows the activity's cast error when the image receiver application
 * disconnects.
 */
package mobi.mivino.vega.activity;

import android.util.Log;

class ImageCastCallback extends com.google.android.gms.cast.Cast.Listener {
	final VegaImagePlayActivity activity;

	ImageCastCallback(VegaImagePlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onApplicationDisconnected(int statusCode) {
		Log.w("vega", "image cast app disconnected = " + statusCode);
		activity.showCastError();
	}
}
