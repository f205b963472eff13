/*
 * Turns a horizontal fling over the info panel into a move through the playlist. A rightward swipe
 * asks the owning MediaFragment for the previous item, and a leftward swipe asks for the next one.
 */
package mobi.mivino.vega.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final MediaFragment owner;

    GestureListener(MediaFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (owner.media == null) return false;
        float dX = e2.getX() - e1.getX();
        float dY = e2.getY() - e1.getY();

        // Swipes are ignored when their horizontal speed is under 10 or their horizontal travel is
        // under 30 pixels. Swipes with more vertical than horizontal travel are also ignored.
        if (Math.abs(velocityX) < 10 || Math.abs(dX) < 30) return false;
        if (Math.abs(dX) < Math.abs(dY)) return false;

        if (dX > 0) {
            owner.showPrevious();
        } else {
            owner.showNext();
        }
        return true;
    }
}
