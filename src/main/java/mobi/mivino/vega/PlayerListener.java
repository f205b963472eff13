/*
 * Callbacks for player events, each called by EventDispatcher on its handler thread with the
 * service's PlayerController.
 */
package mobi.mivino.vega;

public interface PlayerListener {
    void onPlaylistUpdated(PlayerController player);
    void onTrackChanged(PlayerController player, int state);
    void onPlayerError(PlayerController player, int what, int extra);
    void onPlayStateChanged(PlayerController player, boolean playing, int position);
    void onPlayerReleased(PlayerController player);
    void onBufferingUpdate(PlayerController player, int progress);
}
