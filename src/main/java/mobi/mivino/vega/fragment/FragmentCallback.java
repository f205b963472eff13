package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

/**
 * Lets a fragment ask its host to show, hide or close panes.
 */
public interface FragmentCallback {

	void showAt(Fragment sender, int pane);

	void showAtRange(Fragment sender, int first, int last);

	void showByTag(Fragment sender, String tag);

	void showByTagPair(Fragment sender, String tag1, String tag2);

	void hide(Fragment sender);

	/**
	 * The load tasks pass 1 on success, 0 on cancel and -1 on failure.
	 */
	void hideAt(Fragment sender, int dummy);

	void hideByTag(Fragment sender, String tag);

	void close(Fragment sender);
}
