package mobi.mivino.vega.activity;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
   final VegaImagePlayActivity activity;

   PlayClickListener(VegaImagePlayActivity activity) {
      this.activity = activity;
   }

   /**
    * Holds no state; every click is delegated to togglePlay.
    */
   public void onClick(View view) {
      this.activity.togglePlay();
   }
}
