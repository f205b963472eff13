/*
 * Sends the final playback progress for the activity's video to the active server on its own
 * thread. It sends nothing without a server, and any exception is swallowed.
 */
package mobi.mivino.vega.activity;

import mobi.mivino.vega.api.VegaClient;

class CloseVideoThread extends Thread {
	final VegaVideoPlayActivity activity;
	final double progress;

	CloseVideoThread(VegaVideoPlayActivity activity, double progress) {
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	public void run() {

		try {
			VegaClient client = activity.historyStore.getActiveServer();

			if (client != null) {
				client.closeVideo(activity.videoPath, progress, true);
			}
		} catch (Exception e) {
		}
	}
}
