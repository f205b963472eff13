package mobi.mivino.vega.media;

/**
 * Event listener for any any video events.
 */
public interface VideoSizeListener {
    /**
     * Indicates when the size of the video changes.
     *
     * @param mp
     * @param width
     * @param height
     */
    void onVideoSizeChanged(MediaPlayerBase mp, int width, int height);
}
