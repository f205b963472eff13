/*
 * Menu item listener that starts the image list's slideshow and returns true to mark the click
 * handled.
 */
package mobi.mivino.vega.activity;

import android.view.MenuItem;

class SlideshowMenuListener implements MenuItem.OnMenuItemClickListener {
	final VegaImageListActivity activity;

	SlideshowMenuListener(VegaImageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.startSlideshow();
		return true;
	}
}
