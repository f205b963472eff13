/*
 * Implemented by the host activity to receive seek requests, load start and end, and path changes.
 */
package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

public interface MediaCallback {
    void onSeek(Fragment fragment, double pos);

    void onLoadStarted(Fragment fragment);

    void onLoadFinished(Fragment fragment, int result);

    void onPathChanged(Fragment fragment, String path);

}
