/*
 * Opens the recent list screen from its menu item.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.view.MenuItem;

/** The listener interface for receiving recentMenu menu item events. */
class RecentMenuListener
		implements MenuItem.OnMenuItemClickListener
{

	final VegaVideoListActivity activity;

	RecentMenuListener(VegaVideoListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// setPackage limits the implicit intent to activities of this app.
		Intent intent = new Intent("mobi.mivino.vega.action.LIST_RECENT").setPackage(activity.getPackageName());
		activity.startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}
}
