/*
 * Handles the result of a remote media player status sync. On success it re-sends the current
 * image path to the activity's handler as message 7, but only when the activity's index lies
 * inside imagePaths. On failure it logs the status and shows the cast error.
 */
package mobi.mivino.vega.activity;

import android.os.Message;
import android.util.Log;

class CastSyncStatusCallback implements com.google.android.gms.common.api.ResultCallback {
   final VegaImagePlayActivity activity;

   CastSyncStatusCallback(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   /**
    * The cast is unchecked, so only results of type MediaChannelResult may reach this callback.
    */
   public void onResult(com.google.android.gms.common.api.Result result) {
      this.onSyncStatus((com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult)result);
   }

   public void onSyncStatus(com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult result) {
      if(result.getStatus().isSuccess()) {
         // The bounds check skips sending when index is -1, past the end, or when imagePaths is
         // empty.
         if(this.activity.index >= 0 && this.activity.index < this.activity.imagePaths.length) {
            Message message = this.activity.handler.obtainMessage(7, this.activity.imagePaths[this.activity.index]);
            this.activity.handler.sendMessage(message);
         }
      } else {
         Log.w("vega", "fail to sync image cast status = " + result.getStatus());
         this.activity.showCastError();
      }

   }
}
