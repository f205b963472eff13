/*
 * Plays media through a native library that the static initializer loads, using the int handle
 * nativeContext that every native call takes. Native code calls back into _postEvent, which queues
 * messages on a PlayerEventHandler for listener dispatch, and into _postAudio, which feeds PCM
 * into an AudioTrack this class owns when audio is not accelerated. The expected order is
 * setDataSource, a prepare call, then start: the first start captures the surface and builds the
 * audio track, and later starts resume through jniPlay. clearListeners frees the native context
 * and sets it to 0. After that the getters return defaults and most calls throw
 * IllegalStateException.
 */
package mobi.mivino.vega.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.AndroidException;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Media player backed by the native vega-media library.
 */
public class VegaMediaPlayer extends MediaPlayerBase {

    /**
     * Tries the load once. Each later call only returns the cached result, and any Throwable from
     * either load marks the library unavailable.
     */
    public static synchronized boolean loadLibrary() {
        // libraryLoaded starts true and becomes false only after a failed attempt, so in practice
        // this condition is just the first-call guard.
        if (!loadAttempted && libraryLoaded) {
            loadAttempted = true;

            try {
                // On NEON hardware the suffixed libraries are loaded, e.g. "av-neon" then
                // "vega-media-neon"; otherwise "av" then "vega-media".
                String variant = hasNeonSupport() ? "-neon" : "";
                System.loadLibrary("av" + variant);
                System.loadLibrary("vega-media" + variant);
                libraryLoaded = true;
            } catch (Throwable t) {
                Log.i(TAG, "skip vega-media - not supported");
                libraryLoaded = false;
            }
        }
        return libraryLoaded;
    }

    /**
     * Whether hardware codecs are still allowed and the native library reports
     * a hardware video codec.
     */
    public static synchronized boolean hasHardwareVideoCodec() {
        // hardwareAllowed is checked first, so the native query is skipped once a hardware error
        // has cleared it. The SDK level lets the library answer for the running platform.
        return hardwareAllowed && jniHasHardwareVideoCodec(Build.VERSION.SDK_INT);
    }

    /**
     * Whether hardware codecs are still allowed and the native library reports
     * a hardware audio codec.
     */
    public static synchronized boolean hasHardwareAudioCodec() {
        return hardwareAllowed && jniHasHardwareAudioCodec(Build.VERSION.SDK_INT);
    }

    /**
     * Whether the native library has been loaded.
     */
    public static synchronized boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    private static final String TAG = "vega-media";

    private static boolean libraryLoaded = true;
    private static boolean loadAttempted = false;
    /**
     * Package-private so PlayerEventHandler can clear it after a hardware error.
     */
    static boolean hardwareAllowed = true;

    // must run after the static fields above are initialized
    static {
        loadLibrary();
    }

    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    private PlayerEventHandler eventHandler;

    private SurfaceHolder surfaceHolder;
    private Surface surface;

    /**
     * _postAudio reads this flag so it does not restart the audio track while playback is paused.
     */
    private boolean paused;
    /**
     * Chooses between jniStart on the first start and jniPlay for a resume. stop and reset set it
     * back to false.
     */
    private boolean started;
    /**
     * The last HOLD or CLEAR decision, combined with screenOnWhilePlaying for keep-screen-on.
     */
    private boolean active;
    private boolean screenOnWhilePlaying;
    boolean looping;
    
    private int audioStreamType;
    private float leftVolume;
    private float rightVolume;

    private AudioTrack audioTrack;
    private byte[] audioBuffer;

    /**
     * 0 means released; the guarded methods and getters all test for it.
     */
    int nativeContext;

    private boolean videoAccel;
    private boolean audioAccel;

    public VegaMediaPlayer(Context context, Bundle options) throws AndroidException {
        // Refusing here keeps create from returning a player whose native calls cannot work.
        if (!libraryLoaded)
            throw new AndroidException("not supported");

        Looper looper;
        // The caller's looper is preferred, so listener callbacks run on the thread that built the
        // player; the main looper is the fallback.
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new PlayerEventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new PlayerEventHandler(this, looper);
        } else {
            eventHandler = null;
        }

        // determine the hardware used
        videoAccel = options.getBoolean("video_accel", false);
        // Audio is accelerated only when video is too; e.g. video_accel false with audio_accel
        // true gives audioAccel false.
        audioAccel = videoAccel && options.getBoolean("audio_accel", false);

        // Native code holds only a weak reference, which it passes back as context to _postEvent
        // and _postAudio.
        nativeContext = jniInit(new WeakReference<VegaMediaPlayer>(this), Build.VERSION.SDK_INT, videoAccel, audioAccel);

        audioStreamType = AudioManager.STREAM_MUSIC;
        leftVolume = 1f;
        rightVolume = 1f;

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, this.getClass().getName());
            // Not reference counted, so one release undoes any number of acquires; updateKeepAwake
            // also checks isHeld before each change.
            wifiLock.setReferenceCounted(false);
        }
    }

    /**
     * Called only from start, so the surface is taken from the holder when playback first begins.
     */
    private void updateSurface() {
        // dumb surface set
        if (surfaceHolder != null) {
            surface = surfaceHolder.getSurface();
        } else {
            surface = null;
        }
    }

    private void initAudioTrack() {
        // The hardware audio path needs no AudioTrack, and an existing track is reused.
        if (audioAccel || audioTrack != null) {
            return;
        }
       int sampleRate = jniAudioSampleRate(nativeContext); 
        int channels = jniAudioChannels(nativeContext);
        int bufferSize = jniAudioBufferSize(nativeContext);
        // If any value is 0, audioTrack and audioBuffer stay null. jniStart then gets a null
        // buffer and _postAudio drops all audio.
        if (sampleRate == 0 || channels == 0 || bufferSize == 0) {
            return;
        }
        
        // Any channel count other than 2 is treated as mono.
        int channelConfig = channels==2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // The size is raised to the platform minimum, e.g. native 4096 with a minimum of 8192
        // gives 8192 for both the track and the buffer.
        if (bufferSize < minBufferSize) {
            bufferSize = minBufferSize;
        }
        
        audioTrack = new AudioTrack(audioStreamType, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // Explicity set initial volume here
        audioTrack.setStereoVolume(leftVolume * AudioTrack.getMaxVolume(), rightVolume * AudioTrack.getMaxVolume());
        // The buffer is handed to jniStart, and native code fills it and returns it through
        // _postAudio.
        audioBuffer = new byte[bufferSize];
    }

    private void releaseAudioTrack() {
        if (audioTrack != null) {
            // The fields are nulled after stop and release, so the next start builds a fresh
            // track.
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            audioBuffer = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finalize() {
        // Frees the native context when the object is collected.
        jniRelease(nativeContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        surfaceHolder = sh;
        // SKIP leaves the locks as they are and only reapplies keep-screen-on to the new holder.
        updateKeepAwake(SKIP);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAudioStreamType(int streamType) {
        // Applies only to a track built later; a track that already exists keeps its stream type.
        audioStreamType = streamType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setDataSource(String path) throws IOException {
        if (nativeContext == 0)
            throw new IllegalStateException();
        // A false result from native code becomes an IOException.
        if (!jniSetUrl(nativeContext, path)) {
            throw new IOException();
        }
    }

    /**
     * Prepares the media synchronously.
     */
    public synchronized void prepareSync() throws IOException {
        if (nativeContext == 0)
            throw new IllegalStateException();
        // true asks for a blocking prepare; PlayerEventHandler uses this for the looping restart.
        if (!jniPrepare(nativeContext, true)) {
            throw new IOException();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void prepareAsync() {
        if (nativeContext == 0)
            throw new IllegalStateException();
        // The result is ignored, and readiness arrives later as event 1 to preparedListener.
        jniPrepare(nativeContext, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void start() {
        if (nativeContext == 0)
            throw new IllegalStateException();
        updateKeepAwake(HOLD);
        paused = false;
        // True on the first start after construction, stop or reset.
        if (!started) {
            updateSurface();
            initAudioTrack();
            jniStart(nativeContext, surface, audioBuffer);
            started = true;
        } else {
            jniPlay(nativeContext);
        }
    }

    /**
     * Stops playback and releases the audio track.
     */
    public synchronized void stop() {
        // Unlike most methods, stop does not check nativeContext.
        updateKeepAwake(CLEAR);
        jniStop(nativeContext);
        releaseAudioTrack();
        started = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void pause() {
        if (nativeContext == 0)
            throw new IllegalStateException();
        updateKeepAwake(CLEAR);
        // The track is paused along with native playback. The paused flag below keeps _postAudio
        // from calling play again.
        if (audioTrack != null) {
            audioTrack.pause();
        }
        jniPause(nativeContext);
        paused = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setScreenOnWhilePlaying(boolean on) {
        // Locks are untouched, and the screen flag is only refreshed when the value actually
        // changes.
        if (screenOnWhilePlaying != on) {
            screenOnWhilePlaying = on;
            updateKeepAwake(SKIP);
        }
    }

    /**
     * SKIP is negative, so updateKeepAwake leaves active and the locks alone. CLEAR and HOLD set
     * them.
     */
    private static final int SKIP = -1;
    private static final int CLEAR = 0;
    private static final int HOLD = 1;

    /**
     * For mode 0 or 1 it sets active and acquires or releases the wake and Wi-Fi locks to match.
     * In every mode it then reapplies keep-screen-on.
     */
    private void updateKeepAwake(int mode) {
        if (mode >= 0) {
            active = mode != CLEAR;
            if (wakeLock != null) {
                if (active) {
                    if (!wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                } else {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }
            if (wifiLock != null) {
                if (active) {
                    if (!wifiLock.isHeld()) {
                        wifiLock.acquire();
                    }
                } else {
                    if (wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            }
        }
        if (surfaceHolder != null) {
            // The screen stays on only when both flags are set; e.g. setScreenOnWhilePlaying(true)
            // while paused gives false.
            surfaceHolder.setKeepScreenOn(screenOnWhilePlaying && active);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void clearListeners() {
        super.clearListeners();

        // reset runs while the context is still valid. Setting the context to 0 afterwards makes
        // later calls throw or return defaults.
        reset();
        jniRelease(nativeContext);
        nativeContext = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void reset() {
        updateKeepAwake(CLEAR);
        jniReset(nativeContext);
        releaseAudioTrack();
        surface = null;
        // The holder is dropped, so setDisplay has to be called again before the next start shows
        // video.
        surfaceHolder = null;
        started = false;
        // Queued native events are discarded so none is delivered after the reset.
        eventHandler.removeCallbacksAndMessages(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getVideoWidth() {
        // 0 once released, like the other getters below.
        return nativeContext == 0 ? 0 : jniVideoWidth(nativeContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getVideoHeight() {
        return nativeContext == 0 ? 0 : jniVideoHeight(nativeContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPlaying() {
        return nativeContext == 0 ? false : jniIsPlaying(nativeContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCurrentPosition() {
        return nativeContext == 0 ? 0 : jniTime(nativeContext);
    }
    
    // Called by native code
    @SuppressWarnings("unused")
    private static void _postEvent(Object context, int type, int arg1, int arg2) {
        // context is the WeakReference given to jniInit.
        VegaMediaPlayer player = (VegaMediaPlayer) ((WeakReference<?>) context).get();

        if (player == null || player.eventHandler == null) {
            return;
        }

        // type becomes msg.what, the code that PlayerEventHandler switches on.
        Message msg = player.eventHandler.obtainMessage(type, arg1, arg2, null);

        player.eventHandler.sendMessage(msg);
    }

    // Called by native code
    @SuppressWarnings("unused")
    private static void _postAudio(Object context, byte[] audio, int size, boolean firstAudio) {
        VegaMediaPlayer player = (VegaMediaPlayer) ((WeakReference<?>) context).get();
        if (player == null)
            return;
        AudioTrack track = player.audioTrack;
        if (track == null)
            return;
        // A null array is a control signal: a negative size flushes the track, and otherwise the
        // track plays unless paused.
        if (audio == null) {
            if (size < 0) {
                track.flush();
            } else if (!player.paused) {
                track.play();
            }
        } else {
            track.write(audio, 0, size);
            // The first chunk starts the track if it is not already playing and the player is not
            // paused.
            if (firstAudio && !player.paused && track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                track.play();
            }
        }
    }

    // internal wrapper calls
    private native int jniInit(Object context, int android_version, boolean video_accel, boolean audio_accel);
    private native boolean jniIsPlaying(int context);
    private native boolean jniPlay(int context);
    private native boolean jniPause(int context);
    private native int jniTime(int context);
    private native void jniReset(int context);
    private native boolean jniStop(int context);
    private native boolean jniSetUrl(int context, String dataSource);
    private native boolean jniPrepare(int context, boolean sync);
    /**
     * surface and audioBuffer may be null when no display was set or no audio track was built.
     */
    private native boolean jniStart(int context, Surface surface, byte[] audioBuffer);
    private native void jniRelease(int context);
    private native int jniVideoWidth(int context);
    private native int jniVideoHeight(int context);
    private native int jniAudioSampleRate(int context);
    private native int jniAudioChannels(int context);
    private native int jniAudioBufferSize(int context);
    /**
     * Whether the hardware has the codec for the given Android version.
     */
    private static native boolean jniHasHardwareVideoCodec(int android_version);
    private static native boolean jniHasHardwareAudioCodec(int android_version);

}
