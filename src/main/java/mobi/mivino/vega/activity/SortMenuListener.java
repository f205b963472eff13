package mobi.mivino.vega.activity;

import android.view.MenuItem;

/** The listener for sorting menu item clicks. */
class SortMenuListener implements MenuItem.OnMenuItemClickListener
{
	final VegaSessionActivity activity;
	SortMenuListener(VegaSessionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// Passes the current sort order so the dialog shows it as the selected choice.
		activity.showSortDialog(activity.currentSortOrder());  
		return true;
	}
}
