/*
 * Mirrors a Cast remote player's status into the music service on each update. It queues a
 * listener sync, then, depending on the player state, refreshes the notification, queues or
 * cancels command 36873, broadcasts the play state, or calls onCompletion.
 */
package mobi.mivino.vega;

import com.google.android.gms.cast.MediaStatus;

class CastStatusSync implements com.google.android.gms.cast.RemoteMediaPlayer.OnStatusUpdatedListener {
    final VegaMusicPlayService service;
    
    CastStatusSync(VegaMusicPlayService svc) {
        service = svc;
    }
    
    @Override
    public void onStatusUpdated() {
        // This is queued first, so listeners still get a sync when the status is null or its state
        // matches no branch below.
        service.dispatcher.postPlayState();
        MediaStatus s = service.remotePlayer.getMediaStatus();
        if (s != null) {
	        if (s.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
	            service.updateNotification(service.currentTrack);
	            service.commandHandler.sendEmptyMessage(36873);
	            service.dispatcher.notifyPlayStateChanged(true);
	        } else if (s.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
	            service.updateNotification(null);
	            service.commandHandler.removeMessages(36873);
	            service.dispatcher.notifyPlayStateChanged(false);
	            service.onRemotePaused();
	        } else if (s.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE && s.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
	            service.onCompletion(null);
	        }
        }
    }
}
