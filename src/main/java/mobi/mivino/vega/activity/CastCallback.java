/*
 * Forwards Cast application events to the video player: a status change refreshes the video, and a
 * disconnect logs the status code and shows the failure state.
 */
package mobi.mivino.vega.activity;

import android.util.Log;

/** The listener interface for receiving castCallback events. */
class CastCallback extends com.google.android.gms.cast.Cast.Listener
{
	final VegaVideoPlayActivity activity;
	
	CastCallback(VegaVideoPlayActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onApplicationStatusChanged()
	{
		activity.refreshVideo();
	}

	@Override
	public void onApplicationDisconnected(int statusCode)
	{
		Log.w("vega", "video cast app disconnected = " + statusCode);
		activity.showFailure();
	}
}
