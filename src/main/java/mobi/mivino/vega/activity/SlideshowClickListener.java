/*
 * Holds only the activity from its constructor and checks nothing, so each click, even repeated,
 * reaches togglePlay.
 */
package mobi.mivino.vega.activity;

import android.view.View;

/**
 * Click handler that calls togglePlay.
 */
class SlideshowClickListener implements android.view.View.OnClickListener {
	final VegaImagePlayActivity activity;

	SlideshowClickListener(VegaImagePlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.togglePlay();
	}
}
