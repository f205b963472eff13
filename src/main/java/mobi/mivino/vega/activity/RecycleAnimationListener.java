/*
 * Cleans up after an image animation ends: the old image view is cleared and hidden, and the
 * bitmap given at construction is recycled.
 */
package mobi.mivino.vega.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;

class RecycleAnimationListener implements Animation.AnimationListener {
   final VegaImagePlayActivity activity;
   final Bitmap bitmap;

   RecycleAnimationListener(VegaImagePlayActivity activity, Bitmap bitmap) {
      this.activity = activity;
      this.bitmap = bitmap;
   }

   public void onAnimationEnd(Animation animation) {
      // The drawable is cleared before recycle, so the view no longer references the bitmap being
      // freed.
      this.activity.oldImageView.setImageDrawable(null);
      this.activity.oldImageView.setVisibility(View.INVISIBLE);
      if(this.bitmap != null) {
         this.bitmap.recycle();
      }

   }

   public void onAnimationRepeat(Animation animation) {
   }

   public void onAnimationStart(Animation animation) {
   }
}
