package mobi.mivino.vega.activity;

class VideoCastStatusCallback implements com.google.android.gms.cast.RemoteMediaPlayer.OnStatusUpdatedListener {
	final VegaVideoPlayActivity activity;

	VideoCastStatusCallback(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStatusUpdated() {
		activity.refreshVideo();
		com.google.android.gms.cast.MediaStatus status = activity.remoteMediaPlayer.getMediaStatus();

		// A null status sends nothing. An idle player state sends message 19 only when the idle
		// reason is finished; any other player state sends message 6.
		if (status != null) {
			if (status.getPlayerState() == com.google.android.gms.cast.MediaStatus.PLAYER_STATE_IDLE) {
				if (status.getIdleReason() == com.google.android.gms.cast.MediaStatus.IDLE_REASON_FINISHED) {
					activity.handler.sendEmptyMessage(19);
				}
			} else {
				activity.handler.sendEmptyMessage(6);
			}
		}
	}
}
