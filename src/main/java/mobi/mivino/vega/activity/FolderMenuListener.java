/*
 * Handles a choice in the folder popup: it closes any open search, then navigates to the chosen
 * path; the base activity treats "/" as a return to the server list.
 */
package mobi.mivino.vega.activity;

import mobi.mivino.vega.util.ListPopup;
import mobi.mivino.vega.util.PopupSelectListener;

/** The listener interface for receiving folderMenu events. */
class FolderMenuListener implements PopupSelectListener
{
	final FolderClickListener folderClick;

	FolderMenuListener(FolderClickListener listener)
	{
		this.folderClick = listener;
	}

	@Override
	public void onItemSelected(ListPopup popup, Object item)
	{
		folderClick.activity.resetSearch();
		folderClick.activity.navigateToPath((String)item);
	}
}
