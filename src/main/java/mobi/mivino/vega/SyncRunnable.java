/*
 * Runs on callbackHandler after a successful sync and starts remote playback with the callback's
 * stored uri and start position.
 */
package mobi.mivino.vega;

class SyncRunnable implements Runnable {
    final SyncResultCallback owner;
    
    SyncRunnable(SyncResultCallback callback) {
        owner = callback;
    }
    
    public void run() {
        owner.service.startRemotePlayback(owner.uri, owner.startPosition);
    }
}
