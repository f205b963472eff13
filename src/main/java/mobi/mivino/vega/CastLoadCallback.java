/*
 * Receives the outcome of loading media on the cast receiver and passes it to the service: success
 * goes to the cast controller, while failure is logged with its status and sent to the service's
 * cast-failure path.
 */
package mobi.mivino.vega;

import android.util.Log;

class CastLoadCallback implements com.google.android.gms.common.api.ResultCallback
{
    final VegaMusicPlayService service;
    
    CastLoadCallback(final VegaMusicPlayService service) {
        this.service = service;
    }
    
    @Override
    public void onResult(final com.google.android.gms.common.api.Result r) {
        // The cast assumes only media-channel results arrive here; any other Result type throws
        // ClassCastException.
        this.onCastLoaded((com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult)r);
    }
    
    public void onCastLoaded(final com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult cast) {
        if (cast.getStatus().isSuccess()) {
            this.service.castController.onMediaLoaded();
        }
        else {
            Log.w("vega", "fail to load music cast = " + cast.getStatus());
            this.service.onCastFailed();
        }
    }
}
