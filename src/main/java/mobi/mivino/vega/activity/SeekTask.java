/*
 * Fetches a preview frame for a seek position from the active server and shows it as the poster
 * image. Requests that arrive meanwhile are folded into the same task: other code stores the
 * newest target in the activity's pendingSeek, which is read and cleared under the activity's
 * lock, with -1 meaning none. Message 10 is cancelled before and after the seek, and may be
 * scheduled again at the end.
 */
package mobi.mivino.vega.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.api.SeekFrame;
import mobi.mivino.vega.api.VegaClient;
import mobi.mivino.vega.util.VegaMediaUtils;

class SeekTask extends AsyncTask<Integer, String, SeekFrame> {
	final VegaVideoPlayActivity activity;

	SeekTask(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.handler.removeMessages(10);
		activity.progressText.setText(StringIds.msg_seeking);
		activity.playButton.setEnabled(false);
	}

	@Override
	protected SeekFrame doInBackground(Integer... params) {
		int position = params[0];
		SeekFrame frame = null;

		// keep seeking while new seek requests arrive, up to three extra times
		for (int i = 0; i <= 3; i++) {

			try {
				VegaClient client = activity.historyStore.getActiveServer();

				if (client != null) {
					double seconds = (double) position / 1000;
					frame = client.seekFrame(activity.videoPath, seconds, activity.seekKeyFrameOnly);
					// The last pass leaves pendingSeek alone, so a request still waiting there is
					// handled through message 9 in onPostExecute.
					if (i < 3) {
						synchronized (activity) {
							position = activity.pendingSeek;
							activity.pendingSeek = -1;
						}

						if (position >= 0) {
							continue;
						}
					}
				}
			} catch (IOException e) {
				// A failure ends the loop and keeps the last good frame. If there is none, the
				// frame is null and the large stub image is shown.
				Log.w("vega", e);
			}
			break;
		}
		return frame;
	}

	@Override
	protected void onPostExecute(SeekFrame result) {
		activity.handler.removeMessages(10);

		if (!activity.isFinishing()) {
			VegaMediaUtils.setImageFromBytes(activity.posterImage, result != null ? result.image : null, DrawableRes.bg_video_stub_large);

			if (activity.castArea != null) {
				activity.castArea.setVisibility(View.GONE);
			}

			// A waiting request keeps the loading view and the disabled play button, and sends
			// message 9 instead.
			if (activity.pendingSeek < 0) {
				activity.loadingView.setVisibility(View.GONE);
				activity.playButton.setEnabled(true);

				if (activity.resumeAfterSeek && !activity.pauseOnSeek) {
					// Resumes through message 10 after 2.5 s, only when resumeAfterSeek is set and
					// pauseOnSeek is not.
					activity.handler.sendEmptyMessageDelayed(10, 2500);
				}
			} else {
				activity.handler.sendEmptyMessage(9);
			}
		}
	}

	@Override
	protected void onCancelled() {
		activity.handler.removeMessages(10);
		activity.loadingView.setVisibility(View.GONE);
		activity.playButton.setEnabled(true);
	}
}
