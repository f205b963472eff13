/*
 * Reports a failed Google Play services connection for image casting by logging the
 * ConnectionResult and asking the owning play activity to show its cast error.
 */
package mobi.mivino.vega.activity;

import android.util.Log;

class CastConnectionFailedListener implements com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
   final VegaImagePlayActivity activity;

   CastConnectionFailedListener(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
      Log.w("vega", "image cast connection failed = " + result);
      this.activity.showCastError();
   }
}
