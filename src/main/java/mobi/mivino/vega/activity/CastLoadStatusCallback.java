/*
 * Checks the result of a remote media player load request for an image cast; only a failed status
 * has any effect, which is to log it and show the activity's cast error.
 */
package mobi.mivino.vega.activity;

import android.util.Log;

class CastLoadStatusCallback implements com.google.android.gms.common.api.ResultCallback {
   final VegaImagePlayActivity activity;

   CastLoadStatusCallback(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   public void onResult(com.google.android.gms.common.api.Result result) {
      // This is an unchecked cast, so only MediaChannelResult results may be delivered here.
      this.onLoadStatus((com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult)result);
   }

   public void onLoadStatus(com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult result) {
      if(!result.getStatus().isSuccess()) {
         Log.w("vega", "fail to load image cast = " + result.getStatus());
         this.activity.showCastError();
      }

   }
}
