/*
 * Handles the result of a Cast media-channel request for one uri and start position. On success it
 * posts a SyncRunnable to the service's callbackHandler; on failure it logs the status and calls
 * onCastSyncFailed.
 */
package mobi.mivino.vega;

import android.util.Log;

class SyncResultCallback implements com.google.android.gms.common.api.ResultCallback {
    final VegaMusicPlayService service;
    final String uri;
    final int startPosition;
    
    SyncResultCallback(VegaMusicPlayService svc, String loc, int startMSec) {
        service = svc;
        uri = loc;
        startPosition = startMSec;
    }
    
    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {
        // The result is cast to MediaChannelResult, so this callback must only receive
        // media-channel results.
        onSyncResult((com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult) result);
    }
    
    public void onSyncResult(com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult statusResult) {
        if (statusResult.getStatus().isSuccess()) {
            service.callbackHandler.post(new SyncRunnable(this));
        } else {
            Log.w("vega", "fail to sync music cast status = " + statusResult.getStatus());
            service.onCastSyncFailed();
        }
    }
}
