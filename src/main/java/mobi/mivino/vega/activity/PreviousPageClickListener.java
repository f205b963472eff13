package mobi.mivino.vega.activity;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {
   final VegaImagePlayActivity activity;

   PreviousPageClickListener(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   /**
    * Listener of the previous button. Holds no state; every click is delegated to showPreviousPage.
    */
   public void onClick(View view) {
      this.activity.showPreviousPage();
   }
}
