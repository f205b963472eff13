/*
 * Click listener that asks the activity to play the next video, passing true for both playNext
 * flags.
 */
package mobi.mivino.vega.activity;

import android.view.View;

class NextVideoClickListener implements android.view.View.OnClickListener {
	final VegaVideoPlayActivity activity;

	NextVideoClickListener(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.playNext(true, true);
	}
}
