package mobi.mivino.vega.media;

/**
 * Event listener for the end of playback.
 */
public interface CompletionListener {
    /**
     * Called when playback has completed.
     */
    void onCompletion(MediaPlayerBase mp);
}
