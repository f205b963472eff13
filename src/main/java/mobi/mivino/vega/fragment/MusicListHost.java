package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

/**
 * Load states are -1 failed, 0 cancelled and 1 loaded. onListChanged receives 0–10000.
 * onBufferingChanged receives -1, 0 or 1.
 */
public interface MusicListHost {

	void onPathChanged(Fragment fragment, String path);

	void onFolderOpened(Fragment fragment, String path);

	void onFileOpened(Fragment fragment, String path);

	void onRootReached(Fragment fragment);

	void onBufferingChanged(Fragment fragment, int percent);

	void onLoadStart(Fragment fragment);

	void onListChanged(Fragment fragment, int percent);

	void onLoadStateChanged(Fragment fragment, int state);

	void onListProgress(Fragment fragment, int total, int more);
}
