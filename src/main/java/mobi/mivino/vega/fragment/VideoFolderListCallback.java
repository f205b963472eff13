/*
 * Events sent to the host activity: requests to open a folder or file, path changes, reaching the
 * root, and the start, progress and outcome of loads.
 */
package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

public interface VideoFolderListCallback {
	void onFolderOpen(Fragment fragment, String path);
	void onFileOpen(Fragment fragment, String path);
	void onPathChanged(Fragment fragment, String path);
	void onLoadStarted(Fragment fragment);
	void onLoadFinished(Fragment fragment, int result);
	void onLoaded(Fragment fragment, int itemCount, int nextResult);
	void onRootReached(Fragment fragment);
	void onProgress(Fragment fragment, int progress);
}
