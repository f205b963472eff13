package mobi.mivino.vega;

import android.util.Log;

/**
 * Handles a remote status request for uri. Success starts remote playback at startPosition on
 * callbackHandler; failure is logged and reported to the service.
 */
class SyncResultCallback implements com.google.android.gms.common.api.u {
    final VegaMusicPlayService service;
    final String uri;
    final int startPosition;
    
    SyncResultCallback(VegaMusicPlayService svc, String loc, int startMSec) {
        service = svc;
        uri = loc;
        startPosition = startMSec;
    }
    
    @Override
    public void a(com.google.android.gms.common.api.t result) {
        // Narrows the generic result; a result of any other type throws ClassCastException.
        a((com.google.android.gms.cast.ae) result);
    }
    
    public void a(com.google.android.gms.cast.ae statusResult) {
        if (statusResult.b().e()) {
            service.callbackHandler.post(new SyncRunnable(this));
        } else {
            Log.w("vega", "fail to sync music cast status = " + statusResult.b());
            service.onCastSyncFailed();
        }
    }
}
