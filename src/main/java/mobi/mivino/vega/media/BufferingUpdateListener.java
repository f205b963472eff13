package mobi.mivino.vega.media;

/**
 * Event listener for buffering updates.
 */
public interface BufferingUpdateListener {
    /**
     * Buffering updates are provided similar to that of the Android SDK.
     *
     * @param mp
     *            media player being updated.
     * @param percent
     *            buffering progress
     */
    void onBufferingUpdate(MediaPlayerBase mp, int percent);
}
