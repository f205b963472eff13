/*
 * Commands arrive as messages on commandHandler: 36864 loads a track, 36869 starts, 36870 pauses,
 * 36871 seeks and 36873 drives the position sync. Each playback method first checks remotePlayer
 * and, when it is set, sends the command to the cast device rather than the local MediaPlayer. A
 * local track goes from loadTrack through prepareAsync to onPrepared, which either starts it or
 * reports it paused. Casting follows the selected route: connectCast builds castClient,
 * CastConnection launches the receiver app and creates castMediaPlayer, and startRemotePlayback
 * moves the current track onto the device. Failures release the player, drop the notification and
 * report through dispatcher.
 */
package mobi.mivino.vega;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import androidx.core.app.NotificationCompat;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.io.IOException;
import java.util.Random;

import mobi.mivino.vega.api.AudioPlayInfo;
import mobi.mivino.vega.api.VegaClient;

/**
 * Background music player, started and bound by the player screen. PlayerController's commands run
 * in order on commandHandler's thread, which also creates the MediaPlayer, so its callbacks arrive
 * there too. Events reach the listeners through dispatcher on the main thread.
 *
 * Tracks come from VegaClient.playAudio: a path with no position is that track (or the first track
 * of that folder); next and previous send the current track's path with an index into its folder
 * (audioIndex/audioCount of the reply), in the order pendingUri, or "shuffle" while shuffle is on.
 */
public class VegaMusicPlayService extends Service implements Handler.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * The notification manager keys the playback notification by this id, so each notify replaces
     * the shown one and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 36864;

    final PlayerController controller = new PlayerController(this);
    EventDispatcher dispatcher;
    Handler commandHandler;
    /**
     * Created in onCreate, so it posts to the main thread's looper; cast runnables are run through
     * it.
     */
    Handler callbackHandler;
    private HandlerThread commandThread;
    private MusicControlReceiver controlReceiver;
    private final Random random = new Random();

    AudioPlayInfo currentTrack;
    int bufferProgress;
    /**
     * Held by the command methods around reads and writes of mediaPlayer and preparing.
     */
    final Object playerLock = new Object();
    MediaPlayer mediaPlayer;
    boolean preparing;
    /**
     * Set when a start is asked for before preparation ends; onPrepared then starts playback.
     */
    private boolean startWhenPrepared;
    boolean shuffle;
    // <0 repeats the track, 0 is off, >0 repeats the folder
    int repeatMode;
    /**
     * Sent as the ordering argument of playAudio whenever shuffle is off.
     */
    String pendingUri;
    boolean ignoreMediaButtons;

    // Cast: castMediaPlayer is the media channel of castClient's session castSession, kept while a
    // remote-playback route is selected (CastRouteCallback). remotePlayer is set while playback
    // runs on the cast device. castState 1 loading, 2 playing, 3 paused.
    RemoteMediaPlayer remotePlayer;
    RemoteMediaPlayer castMediaPlayer;
    GoogleApiClient castClient;
    int castState;
    String castSession;
    final CastController castController = new CastController();
    private MediaRouter mediaRouter;
    private final CastRouteCallback routeCallback = new CastRouteCallback();

    final class CastController {
        /** A loaded cast item is played from the callback handler. */
        void onMediaLoaded() {
            // Playback of a loaded cast item starts on the main thread, not on the cast callback's
            // thread.
            callbackHandler.post(new PlayCastRunnable(VegaMusicPlayService.this));
        }
    }

    /** Follows the selected remote-playback route. */
    final class CastRouteCallback extends MediaRouter.Callback {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            connectCast(route);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            disconnectCast();
        }
    }

    /** castClient's callbacks: once connected the receiver application is launched, and its session kept. */
    final class CastConnection extends Cast.Listener implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, ResultCallback<Cast.ApplicationConnectionResult> {
        @Override
        public void onConnected(Bundle hint) {
            // A reconnect after a suspension keeps the launched session.
            if (castSession != null) return;
            try {
                // The result arrives in onResult below, which keeps the session only on success.
                Cast.CastApi.launchApplication(castClient, "CC1AD845").setResultCallback(this);
            } catch (Exception e) {
                Log.w("vega", "failed to launch music cast app", e);
                disconnectCast();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onResult(Cast.ApplicationConnectionResult result) {
            if (!result.getStatus().isSuccess()) {
                Log.w("vega", "failed to launch music cast app = " + result.getStatus());
                disconnectCast();
                return;
            }
            // A non-null castSession also makes a later onConnected skip the launch.
            castSession = result.getSessionId();
            castMediaPlayer = new RemoteMediaPlayer();
            try {
                // Registers castMediaPlayer on its namespace so the device's media messages reach
                // it; a failure is only logged and castMediaPlayer is kept.
                Cast.CastApi.setMessageReceivedCallbacks(castClient, castMediaPlayer.getNamespace(), castMediaPlayer);
            } catch (Exception e) {
                Log.w("vega", "fail to create music cast channel", e);
            }
            // A loaded track moves to the device where it is.
            if (currentTrack != null) {
                // The position is read now, when the status is requested, and handed to the sync
                // callback with the track url.
                castMediaPlayer.requestStatus(castClient).setResultCallback(new SyncResultCallback(
                        VegaMusicPlayService.this, currentTrack.url, controller.getPosition()));
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.w("vega", "music cast connection failed = " + result);
            disconnectCast();
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Log.w("vega", "music cast app disconnected = " + statusCode);
            disconnectCast();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dispatcher = new EventDispatcher(this);
        // onCreate runs on the main thread, so this handler posts there.
        callbackHandler = new Handler();
        commandThread = new HandlerThread("vega-music");
        commandThread.start();
        // The handler's callback is this service, so handleMessage runs every command on the
        // "vega-music" thread, one at a time in queue order.
        commandHandler = new Handler(commandThread.getLooper(), this);
        controlReceiver = new MusicControlReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.musicservicecommand");
        filter.addAction("com.android.music.musicservicecommand.next");
        filter.addAction("com.android.music.musicservicecommand.previous");
        filter.addAction("com.android.music.musicservicecommand.togglepause");
        filter.addAction("com.android.music.musicservicecommand.pause");
        filter.addAction("android.media.AUDIO_BECOMING_NOISY");
        // Media buttons, headset unplugging and the com.android.music command actions all go to
        // controlReceiver.
        filter.addAction("android.intent.action.MEDIA_BUTTON");
        registerReceiver(controlReceiver, filter);
        mediaRouter = MediaRouter.getInstance(getApplicationContext());
        // Only routes in the remote-playback category report selection changes to routeCallback.
        mediaRouter.addCallback(new MediaRouteSelector.Builder()
                .addControlCategory("android.media.intent.category.REMOTE_PLAYBACK").build(), routeCallback);
        // A route selected before the service started is followed too.
        connectCast(mediaRouter.getSelectedRoute());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it; it lives on through the player
        // screen's binding.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(controlReceiver);
        mediaRouter.removeCallback(routeCallback);
        disconnectCast();
        // Dropping queued commands before the looper quits keeps a pending load from building a
        // new player around the release below.
        commandHandler.removeCallbacksAndMessages(null);
        commandThread.quit();
        releasePlayer();
        updateNotification(null);
        dispatcher.clearListeners();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 36864:
            loadTrack((String) msg.obj, msg.arg1, msg.arg2 == 1);
            return true;
        case 36869:
            startPlayback();
            return true;
        case 36870:
            pausePlayback();
            return true;
        case 36871:
            seekPlayback(msg.arg1);
            return true;
        case 36873:
            // Position sync once a second while playing.
            commandHandler.removeMessages(36873);
            if (controller.isPlaying()) {
                dispatcher.postPlayState();
                commandHandler.sendEmptyMessageDelayed(36873, 1000);
            }
            return true;
        }
        return false;
    }

    /** mode 0 or 3 plays uri, 1 the next and 2 the previous track of the current track's folder. */
    private void loadTrack(String uri, int mode, boolean start) {
        String path = uri;
        Integer position = null;
        // Next and previous ignore uri and work from the current track's path and folder index;
        // with no current track they do nothing.
        if (mode == 1 || mode == 2) {
            AudioPlayInfo track = currentTrack;
            if (track == null) return;
            path = track.path;
            int index = mode == 1 ? track.audioIndex + 1 : track.audioIndex - 1;
            // Shuffle applies only to next: with audioCount 5 and audioIndex 2, nextInt(4) gives 0
            // to 3 and values from 2 up shift by one, giving 0, 1, 3 or 4, never the current track
            // and never past the end.
            if (mode == 1 && shuffle && track.audioCount > 1) {
                index = random.nextInt(track.audioCount - 1);
                if (index >= track.audioIndex) index++;
            }
            // Going past the last track ends playback when repeat is off; any repeat mode wraps to
            // index 0.
            if (index >= track.audioCount) {
                if (repeatMode == 0) {
                    endPlayback();
                    return;
                }
                index = 0;
            } else if (index < 0) {
                // Going before the first track wraps to the last one under folder repeat,
                // otherwise stays at index 0; e.g. audioCount 5 gives index 4 or 0.
                index = repeatMode > 0 ? track.audioCount - 1 : 0;
            }
            position = Integer.valueOf(index);
        }

        AudioPlayInfo track = null;
        // No active server leaves track null, which is reported as an error below.
        VegaClient client = SettingsManager.getInstance().getActiveServer();
        try {
            if (client != null) {
                track = client.playAudio(path, null, position, shuffle ? "shuffle" : pendingUri,
                        SettingsManager.getBandwidthBps(this, SettingsManager.getInstance().getNetworkType(this)));
            }
        } catch (IOException e) {
            Log.w("vega", "fail to play audio " + path, e);
        }
        // On a failed fetch the old player and currentTrack are left as they were; only the error
        // is posted.
        if (track == null) {
            dispatcher.postPlayerError(0, 0);
            return;
        }

        // The old player is released only after the new track is known, just before it is
        // replaced.
        releasePlayer();
        currentTrack = track;
        startWhenPrepared = start;
        preparing = true;
        // 0: a new track is on its way; 1 follows once it can play.
        dispatcher.dispatchTrackChanged(0);
        // While casting, no local player is built; the new url is handed to the main-thread
        // handler for the device.
        if (remotePlayer != null) {
            callbackHandler.post(new DelayedPlayRunnable(this, track.url));
            return;
        }
        synchronized (playerLock) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            // Single-track repeat loops inside the local player.
            mediaPlayer.setLooping(repeatMode < 0);
            try {
                mediaPlayer.setDataSource(track.url);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.w("vega", "fail to open audio " + track.url, e);
                // Reports the failure as an unknown error, which also releases the player just
                // created.
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The player was created on the command thread, so this callback runs there in order with
        // the commands.
        preparing = false;
        dispatcher.dispatchTrackChanged(1);
        if (startWhenPrepared) {
            startPlayback();
        } else {
            // Reporting the paused state also cancels the notification.
            playStateChanged(false);
        }
    }

    private void startPlayback() {
        if (remotePlayer != null) {
            try {
                remotePlayer.play(castClient);
            } catch (Exception e) {
                Log.w("vega", "fail to play music cast", e);
                onCastFailed();
            }
            return;
        }
        synchronized (playerLock) {
            if (mediaPlayer == null) return;
            // A start during preparation is deferred, not lost; onPrepared picks it up.
            if (preparing) {
                startWhenPrepared = true;
                return;
            }
            mediaPlayer.start();
        }
        playStateChanged(true);
    }

    private void pausePlayback() {
        if (remotePlayer != null) {
            try {
                remotePlayer.pause(castClient);
            } catch (Exception e) {
                Log.w("vega", "fail to pause music cast", e);
                onCastFailed();
            }
            return;
        }
        synchronized (playerLock) {
            // Cleared even during preparation, so a pause cancels a start that was still waiting
            // for onPrepared.
            startWhenPrepared = false;
            // Pausing a player that is preparing or already paused changes nothing and reports
            // nothing.
            if (mediaPlayer == null || preparing || !mediaPlayer.isPlaying()) return;
            mediaPlayer.pause();
        }
        playStateChanged(false);
    }

    private void seekPlayback(int msec) {
        if (remotePlayer != null) {
            try {
                remotePlayer.seek(castClient, msec);
            } catch (Exception e) {
                Log.w("vega", "fail to seek music cast", e);
                onCastFailed();
            }
            return;
        }
        synchronized (playerLock) {
            // A seek before preparation ends is dropped.
            if (mediaPlayer == null || preparing) return;
            mediaPlayer.seekTo(msec);
        }
        dispatcher.postPlayState();
    }

    /** The notification shows only while playing; the position sync runs as long. */
    private void playStateChanged(boolean playing) {
        updateNotification(playing ? currentTrack : null);
        dispatcher.notifyPlayStateChanged(playing);
        // Clearing first leaves at most one sync message queued.
        commandHandler.removeMessages(36873);
        if (playing) commandHandler.sendEmptyMessageDelayed(36873, 1000);
    }

    private void endPlayback() {
        releasePlayer();
        updateNotification(null);
        dispatcher.notifyPlayStateChanged(false);
        dispatcher.postPlayerReleased();
        // stopSelf ends the started state; a bound client keeps the service alive until it
        // unbinds.
        stopSelf();
    }

    private void releasePlayer() {
        // Stops the sync loop, which would otherwise keep asking a released player for its state.
        commandHandler.removeMessages(36873);
        synchronized (playerLock) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Cleared even with no player, so a later start or seek is not held back.
            preparing = false;
        }
    }

    /** A track repeated on its own loops in the local player, so only a remote one comes back here. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (repeatMode < 0 && currentTrack != null) {
            // Single-track repeat reloads the same path as a new play, mode 0, started at once.
            commandHandler.obtainMessage(36864, 0, 1, currentTrack.path).sendToTarget();
        } else {
            // Otherwise the next track plays, and with repeat off the last one ends through
            // endPlayback.
            commandHandler.obtainMessage(36864, 1, 1).sendToTarget();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w("vega", "music player error " + what + ", " + extra);
        releasePlayer();
        updateNotification(null);
        dispatcher.notifyPlayStateChanged(false);
        dispatcher.postPlayerError(what, extra);
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        dispatcher.postBufferingUpdate(percent);
    }

    /** An ongoing notification for track, or none for null. */
    void updateNotification(AudioPlayInfo track) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (track == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Intent intent = new Intent("mobi.mivino.vega.action.VIEW_MUSIC").setPackage(getPackageName());
        // Request code 0 and flags 0: each call yields the pending intent for the same music view
        // action.
        PendingIntent content = PendingIntent.getActivity(this, 0, intent, 0);
        // setOngoing keeps the notification until updateNotification(null) cancels it.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                .setSmallIcon(DrawableRes.ic_music_tiny_playing)
                .setContentTitle(track.title)
                .setContentText(track.artist)
                .setContentIntent(content)
                .setOngoing(true)
                .build());
    }

    /** The com.android.music metachanged/playstatechanged broadcasts. */
    void sendMusicBroadcast(String action, AudioPlayInfo track, boolean playing) {
        Intent intent = new Intent(action);
        if (track != null) {
            intent.putExtra("track", track.title);
            intent.putExtra("artist", track.artist);
            intent.putExtra("album", track.album);
            // The value is scaled by 1000 and truncated to a long, e.g. 215.5 gives 215500.
            intent.putExtra("duration", (long) (track.duration * 1000));
        }
        intent.putExtra("playing", playing);
        sendBroadcast(intent);
    }

    /** Connects castClient to route's cast device (full version only). */
    void connectCast(MediaRouter.RouteInfo route) {
        // Any route outside the remote-playback category, such as the local default route, is
        // ignored.
        if (!VegaFeature.isFullVersion()
                || !route.supportsControlCategory("android.media.intent.category.REMOTE_PLAYBACK")) {
            return;
        }
        // A route carrying no cast device in its extras cannot be connected.
        CastDevice device = CastDevice.getFromBundle(route.getExtras());
        if (device == null) return;
        CastConnection connection = new CastConnection();
        // One CastConnection serves as the Cast listener and as both connection callbacks, so all
        // of castClient's events reach the same object.
        castClient = new GoogleApiClient.Builder(this)
                .addApi(Cast.API, Cast.CastOptions.builder(device, connection).build())
                .addConnectionCallbacks(connection).addOnConnectionFailedListener(connection).build();
        // Connection is asynchronous; the app launch happens later in CastConnection.onConnected.
        castClient.connect();
    }

    /** Drops the cast client and its session; tracks then load here again. */
    void disconnectCast() {
        // castMediaPlayer is dropped here as well, so a new session creates its own channel in
        // onResult.
        if (castClient != null) castClient.disconnect();
        castClient = null;
        castSession = null;
        castMediaPlayer = null;
    }

    /** Hands playback of url at startPosition ms over to the cast device. */
    void startRemotePlayback(String url, int startPosition) {
        // The local player goes first so the track does not play in two places.
        releasePlayer();
        // From here on start, pause and seek go to the cast device.
        remotePlayer = castMediaPlayer;
        remotePlayer.setOnStatusUpdatedListener(new CastStatusSync(this));
        loadCastMedia(url, startPosition);
    }

    void loadCastMedia(String url, int startPosition) {
        // State 1 (loading) holds until the load's callback reports back.
        castState = 1;
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        metadata.putString(MediaMetadata.KEY_TITLE, currentTrack.title);
        metadata.putString(MediaMetadata.KEY_ARTIST, currentTrack.artist);
        metadata.putString(MediaMetadata.KEY_ALBUM_TITLE, currentTrack.album);
        MediaInfo media = new MediaInfo.Builder(url).setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(metadata).build();
        try {
            // Loaded with autoplay false at startPosition ms; playback starts in a separate step
            // once loading is reported.
            castMediaPlayer.load(castClient, media, false, startPosition)
                    .setResultCallback(new CastLoadCallback(this));
        } catch (Exception e) {
            Log.w("vega", "fail to load music cast", e);
            onCastFailed();
        }
    }

    /** The cast session ended before the track was sent, so it plays here. */
    void onNoCastSession() {
        remotePlayer = null;
        castState = 0;
        // Mode 0 with start 1 reloads the current track and plays it locally.
        commandHandler.obtainMessage(36864, 0, 1, currentTrack.path).sendToTarget();
    }

    void onCastStarted() {
        // Clears the loading flag set by loadTrack and reports the track ready, as onPrepared does
        // locally.
        preparing = false;
        dispatcher.dispatchTrackChanged(1);
    }

    void onCastFailed() {
        // With remotePlayer cleared, later commands take the local path, which does nothing while
        // mediaPlayer is null.
        remotePlayer = null;
        castState = 0;
        preparing = false;
        updateNotification(null);
        dispatcher.postPlayerError(0, 0);
    }

    /** The hand-over failed; local playback goes on. */
    void onCastSyncFailed() {
        // remotePlayer is left unset, so commands keep driving the local player.
        castState = 0;
    }

    void onRemotePaused() {
        // Only the state changes here; remotePlayer stays set, so commands still go to the device.
        castState = 3;
    }
}
