/*
 * Menu item handler for the main activity; any click starts server creation and is reported as
 * consumed.
 */
package mobi.mivino.vega.activity;

import android.view.MenuItem;

class MainMenuClickListener implements MenuItem.OnMenuItemClickListener {
   final VegaMainActivity activity;

   MainMenuClickListener(VegaMainActivity activity) {
      this.activity = activity;
   }

   public boolean onMenuItemClick(MenuItem item) {
      this.activity.startCreateServer();
      return true;
   }
}
