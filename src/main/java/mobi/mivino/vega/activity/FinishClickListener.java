/*
 * Click listener that finishes the video player activity when its view is clicked.
 */
package mobi.mivino.vega.activity;

import android.view.View;

class FinishClickListener implements android.view.View.OnClickListener {
	final VegaVideoPlayActivity activity;

	FinishClickListener(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
