package mobi.mivino.vega.media;

/**
 * Event listener for any any command, streaming and informative events.
 */
public interface InfoListener {
    /**
     * Called to indicate an info or command event.
     *
     * @param mp
     *            media player that is sending the info
     * @return whether the event has been processed or not
     */
    boolean onInfo(MediaPlayerBase mp, int what, int extra);
}
