/*
 * On click, shows gesture help only when VegaFeature.showUpgradeDialog returns false for the
 * gesture hint, so a shown upgrade dialog takes its place.
 */
package mobi.mivino.vega.activity;

import android.view.View;

import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;

class GestureHintClickListener implements android.view.View.OnClickListener {
	final VegaVideoPlayActivity activity;

	GestureHintClickListener(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		if (!VegaFeature.showUpgradeDialog(activity, StringIds.hint_video_gesture)) {
			activity.showGestureHelp();
		}
	}
}
