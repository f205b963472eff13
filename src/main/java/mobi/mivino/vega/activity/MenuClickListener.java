/*
 * Shows the play activity's options menu as a fresh ListPopup. The activity adds the items and
 * also receives the popup's selection callbacks.
 */
package mobi.mivino.vega.activity;

import android.view.Gravity;
import android.view.View;
import mobi.mivino.vega.util.ListPopup;

class MenuClickListener implements View.OnClickListener {
   final VegaImagePlayActivity activity;

   MenuClickListener(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   /**
    * Builds a fresh popup per click, centred over imageView.
    */
   public void onClick(View view) {
      ListPopup popup = new ListPopup(this.activity);
      popup.setListener(this.activity);
      this.activity.addMenuItems(popup);
      popup.showAtLocation(this.activity.imageView, Gravity.CENTER, 0, 0);
   }
}
