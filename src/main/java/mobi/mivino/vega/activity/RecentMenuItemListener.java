/*
 * Menu item handler that opens the recent list by starting the LIST_RECENT action, limited by
 * setPackage to this app's own package, and consumes the click.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.view.MenuItem;

class RecentMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final VegaServerActivity activity;

    RecentMenuItemListener(VegaServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Intent intent = new Intent("mobi.mivino.vega.action.LIST_RECENT")
                .setPackage(activity.getPackageName());
        activity.startActivity(intent);
        return true;
    }
}
