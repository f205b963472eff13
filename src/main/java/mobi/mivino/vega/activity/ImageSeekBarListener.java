/*
 * Drives page seeking from the seek bar. Dragging updates the page info. Touching down disables
 * play and stops the slideshow. Releasing re-enables play and loads the chosen page with the
 * slide-out and slide-in animations.
 */
package mobi.mivino.vega.activity;

import android.widget.SeekBar;
import mobi.mivino.vega.AnimRes;

class ImageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final VegaImagePlayActivity activity;

   ImageSeekBarListener(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser) {
         // Only changes made by the user update the page info; changes made in code are ignored.
         this.activity.updatePageInfo(progress, false);
      }

   }

   public void onStartTrackingTouch(SeekBar seekBar) {
      this.activity.playButton.setEnabled(false);
      this.activity.setSlideshow(false);
   }

   public void onStopTrackingTouch(SeekBar seekBar) {
      this.activity.playButton.setEnabled(true);
      this.activity.loadImage(seekBar.getProgress(), AnimRes.slide_top_out, AnimRes.slide_top_in);
   }
}
