package mobi.mivino.vega.activity;

import android.view.MenuItem;

/** The listener interface for receiving logoutMenu menu item events. */
class LogoutMenuListener implements
		MenuItem.OnMenuItemClickListener
{
	final VegaSessionActivity activity;
	
	LogoutMenuListener(VegaSessionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// Returns to the main screen, clearing the activities above it.
		activity.openMainScreen();
		return true;
	}
}
