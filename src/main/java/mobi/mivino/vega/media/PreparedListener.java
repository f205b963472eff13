package mobi.mivino.vega.media;

/**
 * Event listener for the end of preparation.
 */
public interface PreparedListener {
    /**
     * Called when the player is ready for playback.
     */
    void onPrepared(MediaPlayerBase mp);
}
