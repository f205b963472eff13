/*
 * Sends refresh menu clicks to the activity's onRefresh, which does nothing in the base activity
 * unless a subclass overrides it.
 */
package mobi.mivino.vega.activity;

import android.view.MenuItem;

/** The listener for Refresh menu item clicks. */
class RefreshMenuListener implements MenuItem.OnMenuItemClickListener
{
	final VegaSessionActivity activity;
	RefreshMenuListener(VegaSessionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		activity.onRefresh();
		return true;
	}
}
