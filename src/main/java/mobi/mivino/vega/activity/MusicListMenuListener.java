/*
 * Menu item handler that opens the music picker on VegaMusicListActivity and returns true so the
 * click counts as handled.
 */
package mobi.mivino.vega.activity;

import android.view.MenuItem;

class MusicListMenuListener implements MenuItem.OnMenuItemClickListener {
    final VegaMusicListActivity activity;

    MusicListMenuListener(VegaMusicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        activity.openMusicPicker();
        return true;
    }
}
