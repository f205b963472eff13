/*
 * Adapts the abstract player API onto android.media.MediaPlayer. Every playback and query method
 * passes straight through to one framework player made in the constructor. A single
 * MediaPlayerEventAdapter is registered for all seven framework callbacks, and it relays events to
 * the listener fields inherited from MediaPlayerBase. clearListeners drops the listeners and
 * releases the framework player, which cannot be used after release, while reset leaves it
 * reusable.
 */
package mobi.mivino.vega.media;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * MediaPlayerBase backed by the framework's android.media.MediaPlayer.
 */
public class FrameworkMediaPlayer extends MediaPlayerBase {

    private MediaPlayerEventAdapter listener;
    private MediaPlayer mediaPlayer;

    public FrameworkMediaPlayer() {
        // The adapter is built before it is registered and keeps a back-reference to this wrapper,
        // so listeners receive this object rather than the framework player.
        listener = new MediaPlayerEventAdapter(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(listener);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnErrorListener(listener);
        mediaPlayer.setOnInfoListener(listener);
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.setOnSeekCompleteListener(listener);
        mediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        mediaPlayer.setDisplay(sh);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        mediaPlayer.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearListeners() {
        // Nulling the listener fields first means any event the adapter still gets finds no
        // listener and is dropped.
        super.clearListeners();

        // After release this instance is finished; a new player has to come from the factory.
        mediaPlayer.release();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Unlike clearListeners, reset keeps the framework instance, so setDataSource and
        // prepareAsync can be called again.
        mediaPlayer.reset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAudioStreamType(int streamtype) {
        mediaPlayer.setAudioStreamType(streamtype);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

}
