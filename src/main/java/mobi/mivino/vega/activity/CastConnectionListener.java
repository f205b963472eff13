package mobi.mivino.vega.activity;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;

/** The listener interface for receiving castConnection events. */
class CastConnectionListener implements GoogleApiClient.ConnectionCallbacks
{

	final VegaVideoPlayActivity activity;
	
	CastConnectionListener(VegaVideoPlayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// castSuspended is set when the connection is suspended. The reconnect then skips relaunching
		// and clears the flag.
		if (activity.castSuspended)
		{
			activity.castSuspended = false;
		}
		else
		{
			// launch the video cast app
			try
			{
				// Launches only on a first connection. Any exception here is logged and shown as a
				// failure.
				Cast.CastApi.launchApplication(activity.castApiClient, "CC1AD845")
	            .setResultCallback(new VideoCastLaunchCallback(this));
			}
			catch (Exception e)
			{
				Log.w("vega", "failed to launch video cast app", e);
				activity.showFailure();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		activity.castSuspended = true;
	}
}
