/*
 * Robolectric tests of VegaMusicPlayService against a MediaStub server filled with sample media.
 * Setup logs a client in, makes it SettingsManager's active server, creates the service and takes
 * its PlayerController from the binder. A listener turns the player's callbacks into strings in
 * events, which the tests check. The service carries out commands on its own thread, so tests poll
 * with await, which idles the main looper between checks. Two static helpers reset the support
 * MediaRouter and publish a cast route, for the test where the service follows a selected route
 * and falls back to local play.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mediastub.MediaStub;
import mediastub.SampleMedia;
import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** VegaMusicPlayService against the stand-in: play, controls, notification and broadcasts, media buttons. */
@RunWith(RobolectricTestRunner.class)
public class VegaMusicPlayServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MediaStub stub;
    /**
     * Built with create() only; the service is reached through onBind and the returned binder,
     * with no client connection.
     */
    ServiceController<VegaMusicPlayService> controller;
    PlayerController player;
    /**
     * Filled by the listener from the service's callbacks and read by assertions, which print it
     * on failure.
     */
    final List<String> events = new ArrayList<>();

    @Before public void start() throws Exception {
        // Starts from a new router, so routes and screens left by earlier tests do not reach this
        // service.
        freshRouter();
        File media = tmp.newFolder("media");
        SampleMedia.write(media);
        stub = new MediaStub(media, "user", "secret");
        stub.start(0);
        VegaClient client = ServerLocator.connect("static", "127.0.0.1:" + stub.port());
        client.connect(false);
        client.login(RuntimeEnvironment.getApplication(), "user", "secret", "normal", false);
        // The logged-in client is made the active server before the service is created below.
        SettingsManager.getInstance().setActiveServer(client);
        // Every track URL the stand-in hands out plays for 1 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        controller = Robolectric.buildService(VegaMusicPlayService.class).create();
        // Calls onBind directly and casts the result to ServiceBinder to get the player, skipping
        // Android's binding.
        player = ((ServiceBinder) controller.get().onBind(new Intent())).getPlayer();
        player.addListener(new PlayerListener() {
            public void onPlaylistUpdated(PlayerController p) { }
            // Records the state number so tests can check the order of track changes, such as
            // "track 1" after "track 0".
            public void onTrackChanged(PlayerController p, int state) { events.add("track " + state); }
            public void onPlayerError(PlayerController p, int what, int extra) { events.add("error"); }
            // Only the move to not playing is recorded; starts are left out.
            public void onPlayStateChanged(PlayerController p, boolean playing, int position) { if (!playing) events.add("stopped"); }
            public void onPlayerReleased(PlayerController p) { events.add("released"); }
            public void onBufferingUpdate(PlayerController p, int progress) { }
        });
    }

    @After public void stop() throws Exception {
        // Destroys the service before stopping the server and resets the router, so the next test
        // starts with none of them.
        controller.destroy();
        stub.stop();
        freshRouter();
    }

    /** Runs the main looper until done holds (the commands run on the service's own thread). */
    static void await(Callable<Boolean> done) throws Exception {
        // A 10-second deadline on the wall clock; if the condition still fails after that, the
        // assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling delivers the work the service thread posted to the main looper, and the short
            // sleep gives that thread time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle delivers callbacks posted together with the change that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String currentPath() {
        return player.getCurrentItem() == null ? null : player.getCurrentItem().path;
    }

    /** True once the service has sent action with that "playing". */
    static boolean sent(String action, boolean playing) {
        // Iterates a copy because the service thread may add broadcasts during the loop.
        // getBooleanExtra defaults to the opposite of playing, so an intent that lacks the
        // "playing" extra never matches.
        for (Intent i : new ArrayList<>(shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (action.equals(i.getAction()) && i.getBooleanExtra("playing", !playing) == playing) return true;
        }
        return false;
    }

    @Test public void playsTrackWithNotificationAndBroadcasts() throws Exception {
        // The second argument set, the track is expected to start playing, which await below waits
        // for.
        player.requestLoad("/music/a880.wav", true);
        // The notification and the broadcast follow the start on the service's thread.
        await(() -> sent("com.android.music.playstatechanged", true));
        // metachanged must have been sent with "playing" false, unlike playstatechanged.
        assertTrue(player.isPlaying() && sent("com.android.music.metachanged", false));
        assertEquals("/music/a880.wav", player.getCurrentName());
        // The shadow player reports 1000 ms for every source, so the 1500 expected here is not the
        // player's own length.
        assertEquals(1500, player.getDuration());
        assertTrue(events.toString(), events.indexOf("track 1") > events.indexOf("track 0"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification while playing; the await after pause() waits for it to go.
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Sine Tones", String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.get(android.app.Notification.EXTRA_TEXT)));

        player.pause();
        await(() -> !player.isPlaying() && shadowOf(nm).size() == 0);
        // After a pause the player stays ready to play.
        assertTrue(player.isReadyToPlay());
    }

    /** A player error keeps the stop queued before its report. */
    @Test public void playerErrorReportsStopAndError() throws Exception {
        player.requestLoad("/music/a440.wav", true);
        await(() -> player.isPlaying());
        events.clear();
        // Calls the service's onError as the MediaPlayer error callback would, with a null player.
        controller.get().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Idling delivers the "stopped" and "error" callbacks the error queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("stopped") && events.contains("error"));
    }

    @Test public void repeatAndEndOfFolder() throws Exception {
        // Repeat all: the end of the last track goes back to the first.
        player.setRepeatMode(1);
        player.requestLoad("/music/a880.wav", true);
        await(() -> player.isPlaying());
        // Under Robolectric SystemClock.sleep moves the fake clock forward 1600 ms, past the 1000
        // ms the shadow player reports, so the track ends.
        SystemClock.sleep(1600);
        // a880 is expected to be the last track in the folder, so with repeat all the player goes
        // on to a440.
        await(() -> "/music/a440.wav".equals(currentPath()) && player.isPlaying());

        // Repeat off: playback ends after the last track.
        player.setRepeatMode(0);
        player.requestLoad("/music/a880.wav", true);
        await(() -> "/music/a880.wav".equals(currentPath()) && player.isPlaying());
        SystemClock.sleep(1600);
        // With repeat off and the last track ended, the player is released instead of going on.
        await(() -> events.contains("released"));
        assertFalse(player.isPlaying());
    }

    @Test public void mediaButtonsAndNoisyAudio() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        player.requestLoad("/music/a440.wav", true);
        await(() -> player.isPlaying());

        // The toggle-pause command pauses a playing track.
        context.sendBroadcast(new Intent("com.android.music.musicservicecommand.togglepause"));
        await(() -> !player.isPlaying());
        // An ACTION_UP media play/pause key resumes playback.
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_BUTTON").putExtra(
                Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        await(() -> player.isPlaying());
        // AUDIO_BECOMING_NOISY pauses playback.
        context.sendBroadcast(new Intent("android.media.AUDIO_BECOMING_NOISY"));
        await(() -> !player.isPlaying());
        // The "next" command moves on from a440 to a880 and starts playing it.
        context.sendBroadcast(new Intent("com.android.music.musicservicecommand").putExtra("command", "next"));
        await(() -> "/music/a880.wav".equals(currentPath()) && player.isPlaying());
        assertNotNull(player.getCurrentItem().url);
    }

    /**
     * The support router is a static that outlives each test, with the screens of earlier tests on
     * it and over a platform router that Robolectric resets; a test that selects a route starts
     * (and here ends) with a new one.
     */
    static void freshRouter() throws Exception {
        // Reads the private static sGlobal of the support MediaRouter by reflection and sets it to
        // null, so the next MediaRouter.getInstance builds a new one.
        Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
    }

    /**
     * Publishes a remote-playback route whose extras carry a CastDevice, in the Cast provider's place
     * (the device as it arrives in a parcel), and selects it. Removing the provider drops the route.
     */
    static MediaRouteProvider selectCastRoute() {
        // Writes a SafeParcel object with two string fields and rewinds the parcel, so
        // CastDevice.CREATOR reads it from the start.
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, "tv", false);
        SafeParcelWriter.writeString(parcel, 4, "TV", false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        Bundle extras = new Bundle();
        // putInBundle stores the device in the route's extras, where CastDevice.getFromBundle
        // finds it.
        CastDevice.CREATOR.createFromParcel(parcel).putInBundle(extras);
        IntentFilter remote = new IntentFilter();
        // The REMOTE_PLAYBACK control category marks the route as one for remote playback.
        remote.addCategory("android.media.intent.category.REMOTE_PLAYBACK");
        // A provider with no behavior of its own; the descriptor set below is all it publishes.
        MediaRouteProvider provider = new MediaRouteProvider(RuntimeEnvironment.getApplication()) { };
        provider.setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(new MediaRouteDescriptor.Builder(
                "tv", "TV").addControlFilter(remote).setExtras(extras).build()).build());
        MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
        router.addProvider(provider);
        // The router's own pending events (the default route's selection) come first.
        shadowOf(Looper.getMainLooper()).idle();
        // Selects only routes published by this provider, matched by instance, and leaves the
        // default route alone.
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (route.getProvider().getProviderInstance() == provider) route.select();
        }
        // Idling delivers the selection to the router's callbacks, which include the service's.
        shadowOf(Looper.getMainLooper()).idle();
        return provider;
    }

    /**
     * Checks, by prefix, the log lines Robolectric captured under the "vega" tag.
     */
    static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vega")) {
            if (item.msg.startsWith(start)) return true;
        }
        return false;
    }

    /** Issue 13: the service follows a selected cast route; without Play services it fails and the track plays on here. */
    @Test public void castRouteConnectsAndFailsBackToLocal() throws Exception {
        // Playback is under way before the route appears, so the test shows play carrying on
        // through the failed connection.
        player.requestLoad("/music/a440.wav", true);
        await(() -> player.isPlaying());
        selectCastRoute();
        // Without Play services the cast connection fails; the log line marks that failure.
        await(() -> logged("music cast connection failed"));
        VegaMusicPlayService service = controller.get();
        // After the failure no cast client or remote player is left, and the track still plays
        // here.
        assertTrue(service.castClient == null && service.remotePlayer == null && player.isPlaying());
    }
}
