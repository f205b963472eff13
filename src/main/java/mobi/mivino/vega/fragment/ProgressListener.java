package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

/**
 * Receives the action id of the item picked in a VegaActionList.
 */
public interface ProgressListener {
	void onActionSelected(Fragment fragment, int action);
}
