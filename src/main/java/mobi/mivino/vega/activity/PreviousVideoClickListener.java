/*
 * Holds only the activity given at construction and keeps no state, so each click reaches
 * playPrevious directly.
 */
package mobi.mivino.vega.activity;

import android.view.View;

/**
 * Click handler that calls playPrevious.
 */
class PreviousVideoClickListener implements android.view.View.OnClickListener {
	final VegaVideoPlayActivity activity;

	PreviousVideoClickListener(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.playPrevious();
	}
}
