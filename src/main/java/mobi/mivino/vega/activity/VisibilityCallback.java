/*
 * Relays UI visibility changes to the play activity; becoming visible shows the controls, and
 * hiding is ignored.
 */
package mobi.mivino.vega.activity;

import mobi.mivino.vega.util.UiVisibilityListener;

class VisibilityCallback implements UiVisibilityListener {
   final VegaImagePlayActivity activity;

   VisibilityCallback(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   public void onVisibilityChanged(boolean visible) {
      if(visible) {
         this.activity.setControlsVisible(true);
      }

   }
}
