/*
 * Reacts only when the playback controls become visible; hiding is ignored.
 */
package mobi.mivino.vega.activity;

import mobi.mivino.vega.util.UiVisibilityListener;

/** The listener for visibility changes of the playback controls. */
class ControlsVisibilityListener implements UiVisibilityListener
{
	final VegaVideoPlayActivity activity;
	
	ControlsVisibilityListener(VegaVideoPlayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		if (visible)
		{
			// While locked and not casting, the controls are not shown; instead message 18 is
			// queued on the activity's handler to run after 2000 ms.
			if (activity.locked && activity.castDevice == null)
			{
				activity.handler.sendEmptyMessageDelayed(18, 2000);
			}
			else
			{
				activity.showControls();
			}
		}
	}
	
}
