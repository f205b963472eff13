package mobi.mivino.vega.media;

/**
 * Event listener for any errors.
 */
public interface ErrorListener {
    /**
     * Error codes are propagated from the player implementation.
     *
     * @param mp
     *            media player that is sending the error
     * @return whether the error has been handled or not
     */
    boolean onError(MediaPlayerBase mp, int what, int extra);
}
