/*
 * Handles the result of launching the cast receiver application. It reaches the play activity
 * through the owning connection callbacks object. On success it records the session and opens the
 * channel; on failure it logs the status and shows the cast error.
 */
package mobi.mivino.vega.activity;

import android.util.Log;

class CastLaunchCallback implements com.google.android.gms.common.api.ResultCallback {
   final ImageCastConnectionCallbacks owner;

   CastLaunchCallback(ImageCastConnectionCallbacks owner) {
      this.owner = owner;
   }

   public void onResult(com.google.android.gms.common.api.Result result) {
      this.onLaunchResult((com.google.android.gms.cast.Cast.ApplicationConnectionResult)result);
   }

   public void onLaunchResult(com.google.android.gms.cast.Cast.ApplicationConnectionResult result) {
      if(result.getStatus().isSuccess()) {
         // The session id and the active flag are both set before initCastChannel is called.
         this.owner.activity.castNamespace = result.getSessionId();
         this.owner.activity.castSessionActive = true;
         this.owner.activity.initCastChannel();
      } else {
         Log.w("vega", "failed to launch image cast app = " + result.getStatus());
         this.owner.activity.showCastError();
      }

   }
}
