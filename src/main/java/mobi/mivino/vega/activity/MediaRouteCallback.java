package mobi.mivino.vega.activity;

import android.util.Log;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;

class MediaRouteCallback extends android.support.v7.b.t {
   final VegaImagePlayActivity activity;

   MediaRouteCallback(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   public void d(android.support.v7.b.r router, android.support.v7.b.ad route) {
      Log.d("vega", "VegaImagePlayActivity onRouteSelected = " + route);
      // If the upgrade dialog shows, cast is not connected; RouteSelectRunnable2 is posted to run
      // after this callback.
      if(VegaFeature.showUpgradeDialog(this.activity, StringIds.menu_google_cast)) {
         this.activity.handler.post(new RouteSelectRunnable2(this));
      } else {
         this.activity.connectCast();
      }

   }

   /**
    * Always disconnects, whatever the route.
    */
   public void e(android.support.v7.b.r router, android.support.v7.b.ad route) {
      this.activity.disconnectCast();
   }
}
