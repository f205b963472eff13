package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

/**
 * Reports an image grid's loading, progress and navigation to its host activity.
 */
public interface FragmentCallback {

	void onProgress(Fragment sender, int progress);

	void onLoaded(Fragment sender, int itemCount, int nextResult);

	void onFolderOpen(Fragment sender, String path);

	void onFileOpen(Fragment sender, String path, String url);

	void onLoadStarted(Fragment sender);

	/**
	 * The load tasks pass 1 on success, 0 on cancel and -1 on failure.
	 */
	void onLoadFinished(Fragment sender, int result);

	void onPathChanged(Fragment sender, String path);

	void onRootReached(Fragment sender);
}
