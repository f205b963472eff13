/*
 * Turns gestures on the image into calls on the play activity. Double tap toggles the fitted view,
 * scroll pans, and single tap toggles the controls. A fling goes to handleFling or startFling.
 */
package mobi.mivino.vega.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
   final VegaImagePlayActivity activity;

   ImageGestureListener(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   public boolean onDoubleTap(MotionEvent event) {
      this.activity.resetView(!this.activity.isImageFitted(), true);
      return true;
   }

   public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
      float deltaX = end.getX() - start.getX();
      float deltaY = end.getY() - start.getY();
      // Only a fling faster than 10 horizontally is offered to handleFling with the finger's
      // displacement; if handleFling consumes it, no momentum fling starts.
      if(Math.abs(velocityX) > 10.0F && this.activity.handleFling(deltaX, deltaY)) {
         return true;
      }

      // No momentum fling starts while a matrix animation runs, or when both velocities are under
      // 30.
      if(this.activity.matrixAnimating || Math.abs(velocityX) < 30.0F && Math.abs(velocityY) < 30.0F) {
         return false;
      }

      // Velocities are scaled by 800/1000, so 1000 becomes 800.
      this.activity.startFling(velocityX * 800.0F / 1000.0F, velocityY * 800.0F / 1000.0F);
      return true;
   }

   public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
      this.activity.translateImage(-distanceX, -distanceY, false);
      return true;
   }

   public boolean onSingleTapConfirmed(MotionEvent event) {
      this.activity.setControlsVisible(!this.activity.isControlVisible());
      return true;
   }
}
