/*
 * Reacts to media route changes for the image play activity. Selecting a route connects cast
 * unless the upgrade dialog is shown, in which case the default route is selected instead.
 * Unselecting a route disconnects cast.
 */
package mobi.mivino.vega.activity;

import android.util.Log;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;

class MediaRouteCallback extends androidx.mediarouter.media.MediaRouter.Callback {
   final VegaImagePlayActivity activity;

   MediaRouteCallback(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   public void onRouteSelected(androidx.mediarouter.media.MediaRouter router, androidx.mediarouter.media.MediaRouter.RouteInfo route) {
      Log.d("vega", "VegaImagePlayActivity onRouteSelected = " + route);
      // If the upgrade dialog shows, cast is not connected; ImageRouteSelectRunnable is posted to run
      // after this callback.
      if(VegaFeature.showUpgradeDialog(this.activity, StringIds.menu_google_cast)) {
         // Because the runnable is posted, the default route replaces the user's selection only
         // after this callback returns.
         this.activity.handler.post(new ImageRouteSelectRunnable(this));
      } else {
         this.activity.connectCast();
      }

   }

   public void onRouteUnselected(androidx.mediarouter.media.MediaRouter router, androidx.mediarouter.media.MediaRouter.RouteInfo route) {
      this.activity.disconnectCast();
   }
}
