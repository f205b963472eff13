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

		// A null status sends nothing. A getPlayerState() of 1 sends message 19 only when getIdleReason() is also 1;
		// any other getPlayerState() sends message 6.
		if (status != null) {
			if (status.getPlayerState() == 1) {
				if (status.getIdleReason() == 1) {
					activity.handler.sendEmptyMessage(19);
				}
			} else {
				activity.handler.sendEmptyMessage(6);
			}
		}
	}
}
