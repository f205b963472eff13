package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

/**
 * Load states are -1 failed, 0 cancelled and 1 loaded. onLoadProgress receives 0–10000.
 * onPlayingChanged receives -1 (player error), 0 or 1 (playing).
 */
public interface MusicListHost {

	void onPathChanged(Fragment fragment, String path);

	void onFolderOpened(Fragment fragment, String path);

	void onFileOpened(Fragment fragment, String path);

	void onRootReached(Fragment fragment);

	void onPlayingChanged(Fragment fragment, int state);

	void onLoadStart(Fragment fragment);

	void onLoadProgress(Fragment fragment, int progress);

	void onLoadStateChanged(Fragment fragment, int state);

	void onLoaded(Fragment fragment, int total, int more);
}
