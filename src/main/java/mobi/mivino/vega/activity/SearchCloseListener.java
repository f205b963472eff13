/*
 * On close, collapses the search item and cancels any result toast through resetSearch; returning
 * true replaces the SearchView's own close handling.
 */
package mobi.mivino.vega.activity;

import androidx.appcompat.widget.SearchView;

/** The listener interface for receiving searchClose events. */
class SearchCloseListener implements SearchView.OnCloseListener
{
	final VegaSessionActivity activity;
	
	SearchCloseListener(VegaSessionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onClose()
	{
		activity.resetSearch();
		return true;
	}
}
