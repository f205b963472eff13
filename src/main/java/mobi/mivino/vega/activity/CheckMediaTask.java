/*
 * Checks on a background thread whether the server can produce a preview for the activity's video,
 * then shows a compatibility dialog or a failure, or moves on to the next video. onPreExecute
 * hides the UI, and onPostExecute or onCancelled restores it on the main thread.
 */
package mobi.mivino.vega.activity;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;

import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.api.VegaClient;

class CheckMediaTask extends AsyncTask<Boolean, String, Integer> {
	final VegaVideoPlayActivity activity;

	CheckMediaTask(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.hideControls();
		activity.systemUi.hide();
		activity.progressText.setText(StringIds.msg_resolving);
	}

	@Override
	protected Integer doInBackground(Boolean... params) {
		// params[0] only affects a non-media IOException, turning its result from -2 into -1.
		boolean detailMode = params[0];

		try {
			VegaClient client = activity.historyStore.getActiveServer();

			if (client == null) {
				return -2;
			} else {
				return (client.getMediaInfo(activity.videoPath, -1.0, "preview").image != null) ? 1 : 0;
			}
		} catch (IOException e) {

			if (e.getMessage() != null && e.getMessage().startsWith("err.media")) {
				return 0;
			} else {
				return detailMode ? -1 : -2;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		activity.handler.removeMessages(2);

		if (!activity.isFinishing()) {

			// Result codes are 1 (preview has an image), 0 (no image, or an err.media error), -1
			// and -2. A 0 after the first start skips ahead; any other case restores the UI, and
			// only -1 shows the compatibility dialog.
			if (activity.firstStart || result != 0) {
				activity.systemUi.show();
				activity.loadingView.setVisibility(View.GONE);

				if (result == -1) {
					activity.showCompatibilityDialog();
				} else {
					activity.showFailure();
				}
			} else {
				activity.playNextOrFinish();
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
