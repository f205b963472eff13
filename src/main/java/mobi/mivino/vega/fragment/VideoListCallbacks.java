/*
 * Host callbacks for video loading: onLoadProgress gets 0 to 10000, onLoadFinished gets -1 for no
 * server or failure, 0 on cancel, 1 on success.
 */
package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

public interface VideoListCallbacks {
	
	public void onLoadStarted(Fragment fragment);

	public void onLoadProgress(Fragment fragment, int progress);

	public void onLoadFinished(Fragment fragment, int status);

	public void onVideoSelected(Fragment fragment, String path);
	
}
