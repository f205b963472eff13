package mobi.mivino.vega.activity;

class VideoCastStatusCallback implements com.google.android.gms.cast.RemoteMediaPlayer.OnStatusUpdatedListener {
	final VegaVideoPlayActivity activity;

	VideoCastStatusCallback(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
		activity.refreshVideo();
		com.google.android.gms.cast.MediaStatus status = activity.remoteMediaPlayer.b();

		// A null status sends nothing. A b() of 1 sends message 19 only when c() is also 1; any
		// other b() sends message 6.
		if (status != null) {
			if (status.b() == 1) {
				if (status.c() == 1) {
					activity.handler.sendEmptyMessage(19);
				}
			} else {
				activity.handler.sendEmptyMessage(6);
			}
		}
	}
}
