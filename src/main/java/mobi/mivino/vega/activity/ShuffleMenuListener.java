package mobi.mivino.vega.activity;

import android.view.MenuItem;

/**
 * Menu handler that calls playShuffle on the music list and consumes the click.
 */
class ShuffleMenuListener implements MenuItem.OnMenuItemClickListener {
    final VegaMusicListActivity activity;

    ShuffleMenuListener(VegaMusicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        activity.playShuffle();
        return true;
    }
}
