/*
 * Lets a drag above the view scrub the seek bar, scaling horizontal movement to seek bar units,
 * while seekTouchState tells SeekBarListener how to treat each progress change.
 */
package mobi.mivino.vega.activity;

import android.view.MotionEvent;
import android.view.View;

import mobi.mivino.vega.StringIds;

/** The listener for touch gestures that seek through the video. */
class SeekTouchListener implements View.OnTouchListener
{

	final VegaVideoPlayActivity activity;
	
	SeekTouchListener(VegaVideoPlayActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean result = false;
        if (action == MotionEvent.ACTION_DOWN)
        {
        	// Anchor X for measuring the drag. seekTouchState starts at 0 for each touch.
        	activity.seekAnchorX = event.getX();
			activity.seekTouchState = 0;
    		activity.showInfo(activity.getString(StringIds.msg_seek_hint));
        }
        else if (action == MotionEvent.ACTION_MOVE)
        {
    		if (event.getY() < 0)
    		{
    			float speed = (event.getX() - activity.seekAnchorX) /
            			(v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) *
            			activity.seekBar.getMax();
    			
    			// to minimize false forwarding, apply finger vertical offset on seeking speed
    			int[] viewLocation = new int [] { 0, 0 };
    			v.getLocationOnScreen(viewLocation);
    			// viewLocation[1] is the view's top on screen, so the further up the finger goes,
    			// the slower the seek: y = -100 with top 400 gives a factor of 0.75, so 50 becomes
    			// 37.5.
    			speed *= event.getY() / viewLocation[1] + 1;
    			
    			// The anchor moves only after a step, so small drags add up until they pass one
    			// unit; state 1 makes SeekBarListener treat the change as a user seek.
    			if (Math.abs(speed) > 1)
    			{
    				activity.seekTouchState = 1;
                    activity.seekBar.setProgress(Math.round(speed + activity.seekBar.getProgress()));
                	activity.seekAnchorX = event.getX();
    			}
    			result = true;
    		}
    		else
    		{
    			activity.seekAnchorX = event.getX();
    		}
			activity.seekTouchState = 0;
        }
        else if (action == MotionEvent.ACTION_UP)
        {
        	// Stores the final progress negated, so SeekBarListener restores it as a change not
        	// made by the user.
        	activity.seekTouchState = -activity.seekBar.getProgress();
    		activity.hideInfo();
        }
        return result;
	}
}
