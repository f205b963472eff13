package mobi.mivino.vega.activity;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Root of the video screen. The zoom reads its size, so a size change applies the zoom again.
 */
class RootLayout extends RelativeLayout {
	final VegaVideoPlayActivity activity;

	RootLayout(Context context, VegaVideoPlayActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Message 13 runs applyZoom after the current size change has been handled.
		activity.handler.removeMessages(13);
		activity.handler.sendEmptyMessage(13);
	}
}
