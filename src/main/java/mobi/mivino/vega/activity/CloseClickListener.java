/*
 * Click handler that closes the image play activity by calling finish on it.
 */
package mobi.mivino.vega.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
   final VegaImagePlayActivity activity;

   CloseClickListener(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      this.activity.finish();
   }
}
