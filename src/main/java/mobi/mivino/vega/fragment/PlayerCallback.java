package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

import mobi.mivino.vega.api.MediaInfo;

/**
 * Implemented by the host activity. onPlayingChanged receives -1 (player error), 0 or 1 (playing).
 */
public interface PlayerCallback {
    void onTrackChanged(Fragment fragment, MediaInfo info);

    void onPlayingChanged(Fragment fragment, int state);

    void onPlayerStopped(Fragment fragment);
}
