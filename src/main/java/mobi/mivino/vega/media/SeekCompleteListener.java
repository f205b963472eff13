package mobi.mivino.vega.media;

/**
 * Event listener for any seek events.
 */
public interface SeekCompleteListener {
    /**
     * Indicates that a seek operation has completed.
     *
     * @param mp
     */
    void onSeekComplete(MediaPlayerBase mp);
}
