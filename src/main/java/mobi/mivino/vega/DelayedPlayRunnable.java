/*
 * Deferred task that starts cast playback of one URL from position 0, or tells the service that no
 * cast session exists.
 */
package mobi.mivino.vega;

class DelayedPlayRunnable implements Runnable
{
    final VegaMusicPlayService service;
    final String url;
    
    DelayedPlayRunnable(final VegaMusicPlayService service, final String url) {
        this.service = service;
        this.url = url;
    }
    
    @Override
    public void run() {
        // The session is checked when the task runs, not when it is built.
        if (this.service.castSession != null) {
            this.service.loadCastMedia(this.url, 0);
        }
        else {
            this.service.onNoCastSession();
        }
    }
}
