package mobi.mivino.vega.activity;

import androidx.mediarouter.media.MediaRouter;
import android.util.Log;

import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;

/** A subclass of MediaRouter.Callback and is used to run code for various media router events. */
class SessionRouteCallback extends MediaRouter.Callback
{

    final VegaSessionActivity activity;

	SessionRouteCallback(VegaSessionActivity activity)
	{
		this.activity = activity;
	}
    
	@Override
	public void onRouteSelected(MediaRouter router,
			MediaRouter.RouteInfo route)
	{
		Log.d("vega", "VegaSessionActivity onRouteSelected = " + route);
		// Only routes supporting remote playback are checked. Others stay selected.
		if (route.supportsControlCategory("android.media.intent.category.REMOTE_PLAYBACK") &&
				VegaFeature.showUpgradeDialog(activity, StringIds.menu_google_cast))
		{
			// revert the selection if the feature is not available
			activity.handler.post(new RouteSelectRunnable(this));
		}
	}
}
