package mobi.mivino.vega.activity;

import mobi.mivino.vega.api.VegaClient;

/**
 * Calls closeVideo on the active server, off the UI thread. A null server skips the call and any
 * exception is swallowed.
 */
class SeekThread extends Thread {
	final VegaVideoPlayActivity activity;
	final double seconds;

	SeekThread(VegaVideoPlayActivity activity, double seconds) {
		this.activity = activity;
		this.seconds = seconds;
	}

	@Override
	public void run() {

		try {
			VegaClient client = activity.historyStore.getActiveServer();

			if (client != null) {
				client.closeVideo(activity.videoPath, seconds, true);
			}
		} catch (Exception e) {
		}
	}
}
