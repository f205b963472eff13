/*
 * Relays each click on its view to the video play activity's cycleZoom, keeping no state beyond
 * that activity reference.
 */
package mobi.mivino.vega.activity;

import android.view.View;

/**
 * Click handler that calls cycleZoom.
 */
class ZoomClickListener implements android.view.View.OnClickListener {
	final VegaVideoPlayActivity activity;

	ZoomClickListener(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.cycleZoom();
	}
}
