/*
 * Click handler for the next control; each click is forwarded to showNextPage on the activity.
 */
package mobi.mivino.vega.activity;

import android.view.View;

class NextClickListener implements View.OnClickListener {
   final VegaImagePlayActivity activity;

   NextClickListener(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      this.activity.showNextPage();
   }
}
