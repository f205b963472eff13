package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

import mobi.mivino.vega.api.MediaInfo;

/**
 * Implemented by the host activity. onBufferingChanged receives -1, 0 or 1.
 */
public interface PlayerCallback {
    void onTrackChanged(Fragment fragment, MediaInfo info);

    void onBufferingChanged(Fragment fragment, int flag);

    void onPlayerStopped(Fragment fragment);
}
