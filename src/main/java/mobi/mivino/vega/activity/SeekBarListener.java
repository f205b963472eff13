package mobi.mivino.vega.activity;

import android.widget.SeekBar;

/** The listener for seek bar changes of {@link VegaVideoPlayActivity}. */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final VegaVideoPlayActivity activity;
	
	SeekBarListener(VegaVideoPlayActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// A negative seekTouchState holds the negated progress saved at touch-up. It is restored and
		// treated as not from the user.
		if (activity.seekTouchState < 0)
		{
			// skip this as it is already handled
			progress = -activity.seekTouchState;
			fromUser = false;
			activity.seekTouchState = 0;
            seekBar.setProgress(progress);
		}
		else if (activity.seekTouchState > 0)
		{
			// this is called from the listener, so no user interaction is needed
			fromUser = true;
			activity.seekTouchState = 0;
            seekBar.setProgress(progress);
		}
		if (fromUser)
		{
			int max = seekBar.getMax();
			// Sends an offset, not a position. The double multiply avoids int overflow. For
			// example, durationMs 600000, progress 500, max 1000 gives 300000; minus playPosition
			// 120000 gives 180000.
			int seek = (int)(Math.round((double)activity.durationMs * progress / max) - activity.playPosition);
            activity.updateSeekPosition(seek, false);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		activity.beginSeek();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		activity.endSeekGesture();
	}
}
