package mobi.mivino.vega;

/**
 * Status listener for the remote player. Listeners always get a play-state sync first. After that,
 * the remote state decides the notification, message 36873 and the broadcast.
 */
class CastStatusSync implements com.google.android.gms.cast.RemoteMediaPlayer.OnStatusUpdatedListener {
    final VegaMusicPlayService service;
    
    CastStatusSync(VegaMusicPlayService svc) {
        service = svc;
    }
    
    @Override
    public void onStatusUpdated() {
        service.dispatcher.postPlayState();
        com.google.android.gms.cast.MediaStatus s = service.remotePlayer.getMediaStatus();
        if (s != null) {
	        // player state 2: playing
	        if (s.getPlayerState() == 2) {
	            service.updateNotification(service.currentTrack);
	            // 36873 is queued only while the remote player reports playing and removed on
	            // pause.
	            service.commandHandler.sendEmptyMessage(36873);
	            service.dispatcher.notifyPlayStateChanged(true);
	        // player state 3: paused
	        } else if (s.getPlayerState() == 3) {
	            service.updateNotification(null);
	            service.commandHandler.removeMessages(36873);
	            service.dispatcher.notifyPlayStateChanged(false);
	            service.onRemotePaused();
	        // player state 1: idle, idle reason 1: finished
	        } else if (s.getPlayerState() == 1 && s.getIdleReason() == 1) {
	            // A finished remote item goes through the same completion path as local playback.
	            service.onCompletion(null);
	        }
        }
    }
}
