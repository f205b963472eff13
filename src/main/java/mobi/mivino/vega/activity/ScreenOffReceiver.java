package mobi.mivino.vega.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turning the screen off leaves the video screen as leaving for another app does.
 */
class ScreenOffReceiver extends BroadcastReceiver {
	final VegaVideoPlayActivity activity;

	ScreenOffReceiver(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.onUserLeaveHint();
	}
}
