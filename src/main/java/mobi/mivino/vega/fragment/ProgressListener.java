package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

/**
 * Receives a progress value for a fragment.
 */
public interface ProgressListener {
	void onProgress(Fragment fragment, int percent);
}
