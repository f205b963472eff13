/*
 * Click listener that toggles play and pause, the same action as a double tap in GestureListener.
 */
package mobi.mivino.vega.activity;

import android.view.View;

class PlayPauseClickListener implements android.view.View.OnClickListener {
	final VegaVideoPlayActivity activity;

	PlayPauseClickListener(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.togglePlayPause();
	}
}
