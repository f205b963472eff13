/*
 * Turns gestures on the video surface into player actions, keeping the gesture state in the
 * activity's touchMode, gestureStartValue and gestureAnchor fields. touchMode 0 means no gesture
 * yet. onScroll sets 1 (left edge, brightness), 2 (right edge, volume) or 3 (bottom edge, seek)
 * from where the drag starts, and onFling sets 5. A value of -1 stops any further handling. Taps
 * act only while touchMode is 0, and drags and flings need the full version.
 */
package mobi.mivino.vega.activity;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.util.TextFormat;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final VegaVideoPlayActivity activity;

	GestureListener(VegaVideoPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {

		// The play button is disabled while SeekTask runs, so a double tap during a seek does
		// nothing.
		if (activity.touchMode == 0 && activity.playButton.isEnabled()) {
			activity.togglePlayPause();
		}
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		if (activity.touchMode == 0) {
			activity.toggleControls();
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		boolean consumed = false;

		// Only an idle gesture (0) or an earlier fling (5) may fling, so an edge drag keeps its
		// mode.
		if (activity.touchMode != 0
				&& activity.touchMode != 5) {
			return false;
		} else {

			if (!VegaFeature.isFullVersion()) {
				activity.touchMode = -1;
			} else {
				DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

				final float deltaX = e2.getX() - e1.getX();
				final float horizontalDistance = Math.abs(deltaX);
				final float verticalDistance = Math.abs(e2.getY() - e1.getY());

				// The fling must be mostly horizontal (more than twice the vertical distance) and
				// longer than both a quarter of the screen width and 200 px. For example, on a
				// 1080 px wide screen it must cover at least 270 px.
				if (Math.abs(velocityX) > 10 && horizontalDistance > (verticalDistance * 2) && horizontalDistance >= metrics.widthPixels / 4
						&& horizontalDistance > 200) {
					activity.touchMode = 5;

					if (deltaX > 0) {
						activity.seekWithGesture(15000);
						activity.showToastMessage(DrawableRes.ic_video_forward, -1, TextFormat.formatTime(activity.getPlaybackPosition() / 1000.0));
					} else {
						activity.seekWithGesture(-15000);
						activity.showToastMessage(DrawableRes.ic_video_backward, -1, TextFormat.formatTime(activity.getPlaybackPosition() / 1000.0));
					}
					// Ends the seek started just above, as the touch listeners do on ACTION_UP, so
					// a fling makes one 15 s jump.
					activity.stopSeekGesture();
					consumed = true;
				}
			}
		}
		return consumed;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		boolean consumed = false;

		// Once set, -1 holds for the rest of the gesture, and the scroll is left unconsumed.
		if (activity.touchMode == -1 || !VegaFeature.isFullVersion()) {
			activity.touchMode = -1;
		} else {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

			// width of the edge zones: 1.75 cm, or a tenth of the screen width
			final float finger = (metrics.xdpi > 0) ? ((metrics.xdpi / 2.54f) * 1.75f) : (metrics.widthPixels / 10f);

			// The zone is chosen once, from the first touch point, checking the left edge first,
			// then the right edge, then the bottom edge. A start elsewhere leaves touchMode at 0.
			if (activity.touchMode == 0) {
				if (e1.getX() <= finger) {
					activity.touchMode = 1;
					activity.gestureStartValue = activity.getScreenBrightness();
					activity.gestureAnchor = e1.getY();
				} else if (e1.getX() >= metrics.widthPixels - finger) {
					activity.touchMode = 2;
					activity.gestureStartValue = activity.getVolume();
					activity.gestureAnchor = e1.getY();
				} else if (e1.getY() >= metrics.heightPixels - finger) {
					// A bottom-edge drag while the control area is shown sets -1 instead of
					// seeking.
					if (activity.controlArea.isShown()) {
						activity.touchMode = -1;
					} else {
						activity.touchMode = 3;
						activity.gestureStartValue = activity.getPlaybackPosition();
						// In seek mode gestureAnchor holds an X coordinate and gestureStartValue
						// holds the start position in ms.
						activity.gestureAnchor = e1.getX();
						activity.beginSeek();
						activity.showInfo(activity.getString(StringIds.msg_seek_hint));
					}
				}
			}
			if (activity.touchMode == 3) {
				float endEdge = metrics.heightPixels - finger;
				float deltaX = e2.getX() - activity.gestureAnchor;
				// Above the bottom zone, the offset is scaled by the finger's height relative to
				// the edge line. For example, at half that height a 100 px move counts as 50 px,
				// giving finer seeking.
				float seekOffset = (e2.getY() < endEdge) ? (e2.getY() / endEdge * deltaX) : (deltaX);

				// Converts pixels to milliseconds by mapping the screen width to the whole
				// duration. For example, with a 1080 px screen and a 3,600,000 ms video, 54 px
				// becomes 180,000 ms.
				seekOffset *= activity.durationMs;
				seekOffset /= metrics.widthPixels;

				// An offset under 1 ms keeps the old anchor, so small moves add up until they
				// count.
				if (Math.abs(seekOffset) >= 1) {
					activity.seekRelative(Math.round(seekOffset));

					float pos = activity.getPlaybackPosition();
					int icon = (pos >= activity.gestureStartValue) ? DrawableRes.ic_video_ind_seek_forward
							: DrawableRes.ic_video_ind_seek_backward;
					activity.showStatus(icon, pos / activity.durationMs, TextFormat.formatTime(pos / 1000.0));
					// Re-anchoring makes the next offset relative to this event, because this one
					// has already been applied.
					activity.gestureAnchor = e2.getX();
				}
			} else if (activity.touchMode == 1) {
				// Dragging up the full screen height adds 1.0. For example, 270 px up on a 1080 px
				// tall screen adds 0.25.
				float diff = (activity.gestureAnchor - e2.getY()) / metrics.heightPixels;
				float bright = activity.setScreenBrightness(activity.gestureStartValue + diff);
				activity.showStatus(DrawableRes.ic_video_ind_brightness, bright, Math.round(bright * 100) + "%");

				// At a limit, the start value and anchor reset to the current point, so reversing
				// direction responds at once.
				if ((bright <= 0 && diff < 0) || (bright >= 1 && diff > 0)) {
					activity.gestureStartValue = bright;
					activity.gestureAnchor = e2.getY();
				}
			} else if (activity.touchMode == 2) {
				float diff = (activity.gestureAnchor - e2.getY()) / metrics.heightPixels;
				float vol = activity.setVolume(activity.gestureStartValue + diff);
				activity.showStatus(DrawableRes.ic_video_ind_volume, vol, Math.round(vol * 100) + "%");

				if ((vol <= 0 && diff < 0) || (vol >= 1 && diff > 0)) {
					activity.gestureStartValue = vol;
					activity.gestureAnchor = e2.getY();
				}
			}
			consumed = true;
		}
		return consumed;
	}
}
