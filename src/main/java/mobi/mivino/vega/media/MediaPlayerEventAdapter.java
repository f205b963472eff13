/*
 * Relays framework MediaPlayer callbacks to the listeners of one FrameworkMediaPlayer. Each
 * callback reads the matching listener field at the moment the event arrives, so listeners set or
 * cleared after registration take effect at once. The framework MediaPlayer argument is ignored
 * and the wrapper is passed on instead. The protected fields are reachable because the class
 * shares their package.
 */
package mobi.mivino.vega.media;

import android.media.MediaPlayer;

/**
 * Forwards framework MediaPlayer events to the listeners of a FrameworkMediaPlayer.
 */
class MediaPlayerEventAdapter implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Fixed at construction; one adapter serves exactly one wrapper.
     */
    final FrameworkMediaPlayer player;

    MediaPlayerEventAdapter(FrameworkMediaPlayer player) {
        this.player = player;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (player.videoSizeListener != null) {
            player.videoSizeListener.onVideoSizeChanged(player, width, height);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (player.seekCompleteListener != null) {
            player.seekCompleteListener.onSeekComplete(player);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (player.preparedListener != null) {
            player.preparedListener.onPrepared(player);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The listener's return value is handed back to the framework unchanged.
        if (player.infoListener != null) {
            return player.infoListener.onInfo(player, what, extra);
        }
        // With no info listener, the event is reported as not handled.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (player.errorListener != null) {
            return player.errorListener.onError(player, what, extra);
        }
        // Returning false with no error listener makes the framework raise its completion
        // callback, which onCompletion then forwards to completionListener.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (player.completionListener != null) {
            player.completionListener.onCompletion(player);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (player.bufferingListener != null) {
            player.bufferingListener.onBufferingUpdate(player, percent);
        }

    }

}
