/*
 * Asks the active server to start a play session for the activity's video, then starts the local
 * player at the position the server returns. onPreExecute hides the UI and schedules message 2
 * after 750 ms, which onPostExecute and onCancelled remove. doInBackground writes the session
 * fields into the activity from the worker thread, and onPostExecute reads them on the main
 * thread.
 */
package mobi.mivino.vega.activity;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;

import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.api.PlayInfo;
import mobi.mivino.vega.api.VegaClient;
import mobi.mivino.vega.util.VegaMediaUtils;

class PrepareMediaTask extends AsyncTask<Void, String, Boolean> {
	final VegaVideoPlayActivity activity;

	PrepareMediaTask(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.hideControls();
		activity.systemUi.hide();
		activity.progressText.setText(StringIds.msg_resolving);
		activity.handler.sendEmptyMessageDelayed(2, 750);
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			VegaClient client = activity.historyStore.getActiveServer();

			if (client == null) {
				return false;
			} else {
				String seekMode = null;
				// playPosition is in milliseconds, but the server takes seconds. For example,
				// 90500 ms becomes 90.5.
				double playTime = (double) activity.playPosition / 1000;

				// Only the httplive protocol sends a seek mode, chosen from the codec mode. Other
				// protocols send null.
				if (activity.streamProtocol.equals("httplive")) {
					seekMode = VegaMediaUtils.getStreamScheme(activity.codecMode);
				}
				PlayInfo info = client.play(activity.videoPath, playTime, activity.audioTrack, activity.subtitleTrack, activity.bandwidthLimit,
						activity.streamProtocol, seekMode, activity.fastPlay, activity.squarePixel, activity.crfEnabled, activity.boostAc3,
						activity.audioVbr, activity.uniformSubtitle, activity.autoNextEpisode);

				activity.videoUrl = info.url;
				// The server's time replaces the requested position, so playAt starts from the
				// server's value.
				activity.playPosition = (int) (info.time * 1000);
				activity.durationMs = (int) (info.duration * 1000);
				activity.videoWidth = info.width;
				activity.videoHeight = info.height;
				activity.pixelAspect = info.aspect;
				activity.playlist = info;
				return true;
			}
		} catch (IOException e) {
			// An IOException clears the playlist, while a missing server returns false and leaves
			// the playlist untouched.
			activity.playlist = null;
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		activity.handler.removeMessages(2);

		if (!activity.isFinishing()) {
			if (result) {
				activity.progressText.setText(StringIds.msg_preparing);
				activity.playAt(activity.playPosition);
			} else {
				activity.systemUi.show();
				activity.loadingView.setVisibility(View.GONE);
				activity.showFailure();
			}
		}
	}

	@Override
	protected void onCancelled() {
		activity.handler.removeMessages(2);
		activity.systemUi.show();
		activity.loadingView.setVisibility(View.GONE);
	}
}
