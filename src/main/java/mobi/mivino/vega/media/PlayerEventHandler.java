/*
 * Dispatches events posted from native code by VegaMediaPlayer._postEvent, on the Looper the
 * player picked. msg.what selects the event and arg1/arg2 carry its values. The player is held
 * weakly, and events that arrive after it was collected or after its native context was set to 0
 * are logged and dropped. Completion and error events also stop the player, and a completion
 * restarts playback when looping is set.
 */
package mobi.mivino.vega.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Simplified event handler that dispatches messages to their respective player
 * events.
 */
class PlayerEventHandler extends Handler {
    /**
     * A weak reference keeps queued messages from holding the player alive, so its finalizer can
     * still run.
     */
    private WeakReference playerRef;

    public PlayerEventHandler(VegaMediaPlayer streamer, Looper l) {
        super(l);
        playerRef = new WeakReference(streamer);
    }

    @Override
    public void handleMessage(Message msg) {
        // nativeContext becomes 0 after clearListeners, so the check below also drops events that
        // come after release.
        VegaMediaPlayer mp = (VegaMediaPlayer) playerRef.get();

        // did it go away or the context die?
        if (mp == null || mp.nativeContext == 0) {
            Log.w("vega-media", "mediaplayer went away with unhandled events");
            return;
        }

        switch (msg.what) {
        case 1: {
            if (mp.preparedListener != null) {
                mp.preparedListener.onPrepared(mp);
            }
            return;
        }

        // For a completion, a looping player is prepared synchronously and started again. If that
        // throws, the code falls through to the normal stop and completion path.
        case 2: {
            if (mp.looping) {
                try {
                    mp.prepareSync();
                    mp.start();
                    return;
                } catch (Exception e) {
                    Log.w("vega-media", "can't perform loop", e);
                }
            }
            // stop clears the keep-awake state, releases the audio track and resets started, so a
            // later start goes through jniStart again.
            mp.stop();
            if (mp.completionListener != null) {
                mp.completionListener.onCompletion(mp);
            }
            return;
        }

        // arg1 carries the buffering percentage.
        case 3: {
            if (mp.bufferingListener != null) {
                mp.bufferingListener.onBufferingUpdate(mp, msg.arg1);
            }
            return;
        }

        case 4: {
            if (mp.seekCompleteListener != null) {
                mp.seekCompleteListener.onSeekComplete(mp);
            }
            return;
        }

        // arg1 is the width and arg2 the height.
        case 5: {
            if (mp.videoSizeListener != null) {
                mp.videoSizeListener.onVideoSizeChanged(mp, msg.arg1, msg.arg2);
            }
            return;
        }

        // The info listener's return value is ignored here.
        case 200: {
            Log.i("vega-media", "Info (" + msg.arg1 + "," + msg.arg2 + ")");
            if (mp.infoListener != null) {
                mp.infoListener.onInfo(mp, msg.arg1, msg.arg2);
            }
            return;
        }

        // arg1 and arg2 are passed on as the error's what and extra.
        case 100: {
            Log.e("vega-media", "Error (" + msg.arg1 + "," + msg.arg2 + ")");

            // Check for HW error, then be sure to prevent any other calls after
            // it
            if (msg.arg1 == 1 && msg.arg2 == -9999) {
                // hardwareAllowed is static, so after this pair every player's
                // hasHardwareVideoCodec and hasHardwareAudioCodec return false, and
                // isHardwareDecode for soft impls turns false.
                VegaMediaPlayer.hardwareAllowed = false;
            }

            // stop the native code
            mp.stop();

            boolean errorWasHandled = false;
            if (mp.errorListener != null) {
                errorWasHandled = mp.errorListener.onError(mp, msg.arg1, msg.arg2);
            }

            // As with the framework player, an error the listener did not handle also ends in the
            // completion callback.
            if (!errorWasHandled && mp.completionListener != null) {
                // errors need to call the finished callback
                mp.completionListener.onCompletion(mp);
            }
            return;
        }

        }
    }

}
