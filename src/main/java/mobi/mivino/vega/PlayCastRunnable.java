/*
 * Task that starts playback on the cast media player and reports the start or the failure to the
 * service.
 */
package mobi.mivino.vega;

import android.util.Log;

class PlayCastRunnable implements Runnable
{
    final VegaMusicPlayService service;
    
    PlayCastRunnable(final VegaMusicPlayService service) {
        this.service = service;
    }
    
    @Override
    public void run() {
        try {
            // The state is set before play is called; any exception from play or onCastStarted is
            // logged and goes to onCastFailed.
            this.service.castState = 2;
            this.service.castMediaPlayer.play(this.service.castClient);
            this.service.onCastStarted();
        }
        catch (Exception e) {
            Log.w("vega", "fail to play music cast", e);
            this.service.onCastFailed();
        }
    }
}
