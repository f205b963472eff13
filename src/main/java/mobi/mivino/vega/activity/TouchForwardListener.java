/*
 * While the view is pressed, seeks forward with a 15000 step, starting on ACTION_DOWN and stopping
 * on ACTION_UP. Returning false lets the view still handle the event itself.
 */
package mobi.mivino.vega.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchForwardListener implements android.view.View.OnTouchListener {
	final VegaVideoPlayActivity activity;

	TouchForwardListener(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			activity.seekWithGesture(15000);
			break;
		case MotionEvent.ACTION_UP:
			activity.stopSeekGesture();
			break;
		}
		return false;
	}
}
