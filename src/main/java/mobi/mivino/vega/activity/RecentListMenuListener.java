/*
 * Menu item handler that asks VegaRecentListActivity to show its clear-recent dialog and marks the
 * click as consumed.
 */
package mobi.mivino.vega.activity;

import android.view.MenuItem;

class RecentListMenuListener implements MenuItem.OnMenuItemClickListener {
    final VegaRecentListActivity activity;

    RecentListMenuListener(VegaRecentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        activity.showClearRecentDialog();
        return true;
    }
}
