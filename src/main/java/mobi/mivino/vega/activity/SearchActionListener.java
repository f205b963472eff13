/*
 * Keeps the activity's searching flag in step with the search action view and tells the activity
 * when search opens or closes.
 */
package mobi.mivino.vega.activity;

import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.view.MenuItem;

import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;

/** The listener interface for receiving searchAction events. */
class SearchActionListener implements MenuItemCompat.OnActionExpandListener
{
	final VegaSessionActivity activity;

	SearchActionListener(VegaSessionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item)
	{
		// When the upgrade dialog is shown, message 2 is queued, and the activity's handleMessage
		// answers it with resetSearch, which collapses the item again.
		if (VegaFeature.showUpgradeDialog(activity, StringIds.menu_search))
		{
			// collapse the search view again if the feature is not available
			activity.handler.sendEmptyMessage(2);
		}
		else 
		{
			activity.searching = true;
			activity.onSearchOpened();
		}
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item)
	{
		activity.searching = false;
		((SearchView)MenuItemCompat.getActionView(item)).setQuery("", false);
		activity.onSearchClosed();
		return true;
	}
}
