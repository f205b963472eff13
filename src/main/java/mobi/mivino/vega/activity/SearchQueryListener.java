/*
 * Passes each edit and each submit of the search text to the activity after wrapWildcard, so "cat"
 * becomes "*cat*" while "c?t", "a*" and an empty query stay as typed.
 */
package mobi.mivino.vega.activity;

import androidx.appcompat.widget.SearchView;

import mobi.mivino.vega.util.ViewUtils;

/** The listener interface for receiving searchQuery events. */
class SearchQueryListener implements SearchView.OnQueryTextListener
{
	final VegaSessionActivity activity;
	final SearchView searchView; 

	SearchQueryListener(VegaSessionActivity activity, SearchView searchView)
	{
		this.activity = activity;
		this.searchView = searchView;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		ViewUtils.hideKeyboard(searchView);
		activity.onSearchSubmitted(VegaSessionActivity.wrapWildcard(query));
		// Returning true tells the SearchView the submit is handled.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query)
	{
		activity.onSearchChanged(VegaSessionActivity.wrapWildcard(query));
		return true;
	}
}
