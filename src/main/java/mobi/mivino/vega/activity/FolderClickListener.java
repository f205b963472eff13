/*
 * Builds a popup of the ancestor folders of the activity's current path, nearest parent first,
 * ending with a root entry named after the active server; FolderMenuListener handles the choice.
 */
package mobi.mivino.vega.activity;

import android.view.View;

import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.util.ListPopup;
import mobi.mivino.vega.util.TextFormat;

/**
 * The listener for clicks on the title bar, which shows a popup of the
 * parent folders of the current path.
 */
class FolderClickListener implements View.OnClickListener
{
	final VegaSessionActivity activity;

	FolderClickListener(VegaSessionActivity activity)
	{
		this.activity = activity;
	}

	private static final String PARENT = "/";
	
	@Override
	public void onClick(View v)
	{
		ListPopup popup = new ListPopup(activity);
		// Starts at the parent and stops before "/", so neither the current folder nor the root is
		// added by the loop.
		for (String parent = TextFormat.getParentPath(activity.currentPath);
				!parent.equals(PARENT); parent = TextFormat.getParentPath(parent))
		{
			// Each item carries its full path, which FolderMenuListener navigates to.
			popup.addItem(DrawableRes.op_sub_folder, TextFormat.getFileName(parent, true), parent);
		}
		int rootIcon = DrawableRes.op_root_folder;
		String rootText = SettingsManager.getInstance().getActiveServer().getServerName();
		popup.addItem(rootIcon, rootText, PARENT);
		popup.setListener(new FolderMenuListener(this));
		popup.show(v, -5, 0);
	}
}
