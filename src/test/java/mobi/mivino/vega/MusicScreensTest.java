/*
 * Exercises the music list and player screens with a session logged in through the client's real
 * code and the app's own VegaMusicPlayService. Before each test a subfolder copy of a track is
 * made, the session is set as active server, and the service is created with its binder
 * registered, so the screens bind to that same instance and the test reads the very player they
 * drive. ShadowMediaPlayer is given a duration per track URL, since Robolectric's media player has
 * no media info otherwise. Player screens are built from the intent the list screen started, and
 * await() polls the main looper while the service's own thread works.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import mobi.mivino.vega.activity.VegaMainActivity;
import mobi.mivino.vega.activity.VegaMusicListActivity;
import mobi.mivino.vega.activity.VegaMusicPlayActivity;
import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Issue 7, jobs 1-7: the music list (LIST_MUSIC) and player (VIEW_MUSIC) screens against the
 * stand-in, folder "/music" (a440.wav 1 s, a880.wav 1.5 s and "more/b440.wav"), logged in with the
 * client's own code. The service is the app's own: the screens bind to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicScreensTest extends StandInCase {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in logIn and destroyed in stopService, so each test gets a new service.
     */
    ServiceController<VegaMusicPlayService> service;
    /**
     * The player behind the service's binder; every isPlaying and position check reads this
     * object, the same one the screens control.
     */
    PlayerController player;
    /**
     * Set by openList; row(), rows(), item(), menu() and openPlayer() all read the most recently
     * opened list screen.
     */
    ActivityController<VegaMusicListActivity> list;

    @Before public void logIn() throws Exception {
        // The media folder under the temporary root is served as "/music".
        File music = new File(tmp.getRoot(), "media/music");
        new File(music, "more").mkdirs();
        // b440 is a byte copy of a440, so the "more" folder holds exactly one track.
        Files.copy(new File(music, "a440.wav").toPath(), new File(music, "more/b440.wav").toPath());
        VegaClient client = ServerLocator.connect("static", address());
        client.connect(false);
        client.login(app, "user", "secret", "normal", false);
        // The session must be the active server before any screen is built, because the screens
        // take it from SettingsManager.
        SettingsManager.getInstance().setActiveServer(client);
        service = Robolectric.buildService(VegaMusicPlayService.class).create();
        // Calling onBind directly gives the binder without a client binding; the cast to
        // ServiceBinder exposes the player.
        IBinder binder = service.get().onBind(null);
        player = ((ServiceBinder) binder).getPlayer();
        // Registering the binder for the service's component makes the app's bindService calls
        // connect to this instance instead of creating another.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VegaMusicPlayService.class), binder);
        for (String track : new String[] {"a440", "a880", "more/b440"}) {
            // The URL must match the one the app builds from the address and track path; a880 gets
            // 1500 ms and the others 1000 ms, with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + address() + "/media/music/" + track + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(track.equals("a880") ? 1500 : 1000, 0));
        }
    }

    @After public void stopService() {
        service.destroy();
    }

    /** Runs the main looper until done holds, for the service's own thread (at most 5 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 10 ms sleep bound the wait to about 5 s; the assert after the loop turns
        // a timeout into a test failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    VegaMusicListActivity openList(String path) {
        list = Robolectric.buildActivity(VegaMusicListActivity.class,
                new Intent("mobi.mivino.vega.action.LIST_MUSIC").putExtra("path", path)).setup();
        // Idling after setup lets the posted folder listing fill the rows before the test reads
        // them.
        idle();
        return list.get();
    }

    /** The player screen started with the intent that the list screen started last. */
    ActivityController<VegaMusicPlayActivity> openPlayer() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each openPlayer needs a new
        // start from the list.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals("mobi.mivino.vega.action.VIEW_MUSIC", intent.getAction());
        ActivityController<VegaMusicPlayActivity> player = Robolectric.buildActivity(VegaMusicPlayActivity.class, intent).setup();
        idle();
        return player;
    }

    static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String row(int pos, int id) {
        return rowText(list(list.get(), ViewResIds.frag_music_list), pos, id);
    }

    static String title(VegaMusicListActivity activity) {
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(ViewResIds.bar_title)).getText().toString();
    }

    int rows() {
        return list(list.get(), ViewResIds.frag_music_list).getAdapter().getCount();
    }

    /** The options-menu item with this title. */
    MenuItem item(int title) {
        return menuItem(list.get(), title);
    }

    void menu(int title) {
        ((MenuItemImpl) item(title)).invoke();
        idle();
    }

    @Test public void browsesFoldersWithDetailsAndBackToServer() {
        VegaMusicListActivity activity = openList("/music");
        // Counts come with the folder; durations are filled in by info-items.
        assertEquals("more|1 item", row(0, ViewResIds.text_title) + "|" + row(0, ViewResIds.text_description));
        assertEquals("a440|00:01", row(1, ViewResIds.text_title) + "|" + row(1, ViewResIds.text_duration));
        // The list's view rebuilt (as from the back stack, without a new onCreate) lists the folder again.
        rebuildView(activity, ViewResIds.frag_music_list);
        assertEquals(3, rows());
        // Row 0 is the folder "more"; tapping it lists that folder on the same screen.
        tap(activity, ViewResIds.frag_music_list, 0);
        assertEquals("b440", row(0, ViewResIds.text_title));
        // Pausing stores the folder shown as the server's last directory.
        list.pause();
        assertEquals("/music/more", SettingsManager.getInstance().getLastDir(app));
        list.resume();
        // Back from "more" lists "/music" again, with its three rows: the folder and two tracks.
        activity.onBackPressed();
        idle();
        assertEquals(3, rows());
        // Back at the top folder leaves the list by starting the server screen.
        activity.onBackPressed();
        assertEquals("mobi.mivino.vega.action.VIEW_SERVER", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test public void sortsBySizeAndRefreshes() throws Exception {
        openList("/music");
        menu(StringIds.menu_sorting);
        // Item 2 of the sorting dialog is the size order, which the saved "size" below confirms;
        // row 0 stays the folder and a880 comes next.
        dialog().getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals("a880", row(1, ViewResIds.text_title));
        // c.wav appears only after a refresh, taking the count from 3 to 4.
        Files.copy(new File(tmp.getRoot(), "media/music/a880.wav").toPath(), new File(tmp.getRoot(), "media/music/c.wav").toPath());
        menu(StringIds.menu_refresh);
        assertEquals(4, rows());
        // Pausing stores the chosen order for the "music" list.
        list.pause();
        assertEquals("size", SettingsManager.getSortingType(app, "music"));
    }

    @Test public void filtersSearchesAndOpensHitFolder() {
        VegaMusicListActivity activity = openList("/music");
        MenuItem search = item(StringIds.menu_search);
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();
        // Typing without submitting filters the rows shown; the " and more" suffix makes an extra
        // row show up in the failure message.
        view.setQuery("88", false);
        assertEquals("a880", row(0, ViewResIds.text_title) + (rows() == 1 ? "" : " and more"));
        // Submitting searches the server and finds b440 inside the subfolder.
        view.setQuery("b4", true);
        idle();
        assertEquals("b440", row(0, ViewResIds.text_title) + (rows() == 1 ? "" : " and more"));
        ListView rows = (ListView) list(activity, ViewResIds.frag_music_list);
        // A long click on a search hit opens the folder that holds it, so the bar title becomes
        // "more".
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        idle();
        assertEquals("more", title(activity));
        assertEquals("b440", row(0, ViewResIds.text_title));
    }

    @Test public void tapOnTrackPlaysItOnThePlayerScreen() throws Exception {
        openList("/music");
        tap(list.get(), ViewResIds.frag_music_list, 1);
        Intent intent = shadowOf(list.get()).peekNextStartedActivity();
        // The intent carries the track's full path and the list's current sort order.
        assertEquals("/music/a440.wav|name", intent.getStringExtra("path") + "|" + intent.getStringExtra("sort"));
        VegaMusicPlayActivity screen = openPlayer().get();
        // Playback starts on the service's thread, so the test waits before reading the screen.
        await(() -> player.isPlaying());
        idle();
        assertEquals("a440|00:01", text(screen, ViewResIds.text_song) + "|" + text(screen, ViewResIds.text_duration));
        // Artist and album come from the track's own tags.
        assertEquals("Sine Tones|Tuning Notes", text(screen, ViewResIds.text_artist) + "|" + text(screen, ViewResIds.text_album));
        assertTrue(((ImageView) screen.findViewById(ViewResIds.image)).getDrawable() != null);
        // The controls are enabled once the track can play (track changed 1).
        assertTrue(screen.findViewById(ViewResIds.btn_play).isEnabled());
    }

    @Test @Config(qualifiers = "sw600dp")
    public void twoPaneTapPlaysInTheSidePlayer() throws Exception {
        // The sw600dp qualifier gives the two-pane layout, whose player panel stays hidden until a
        // track plays.
        VegaMusicListActivity activity = openList("/music");
        assertEquals(View.GONE, activity.findViewById(ViewResIds.panel).getVisibility());
        tap(activity, ViewResIds.frag_music_list, 1);
        await(() -> player.isPlaying() && text(activity, ViewResIds.text_song).equals("a440"));
        assertEquals(View.VISIBLE, activity.findViewById(ViewResIds.panel).getVisibility());
        // In two panes the tap plays in the side panel and starts no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Recreated from saved state, the two-pane screen keeps one list, in the folder it showed, and one player. */
    @Test @Config(qualifiers = "sw600dp")
    public void twoPaneRecreatedKeepsOneListAndPlayer() {
        openList("/music");
        // Opens the subfolder first, so the recreated screen must restore "more" and not "/music".
        tap(list.get(), ViewResIds.frag_music_list, 0);
        list.recreate();
        idle();
        // The two fragments are the list and the side player; a duplicate of either would raise
        // the count.
        assertEquals(2, list.get().getSupportFragmentManager().getFragments().size());
        assertEquals("b440", row(0, ViewResIds.text_title));
        list.get().onBackPressed();
        idle();
        // The restored back stack still returns to "/music" with its three rows.
        assertEquals(3, rows());
    }

    /** Recreated from saved state, the player screen keeps one player, and its buttons work on it. */
    @Test public void recreatedPlayerScreenKeepsOnePlayer() throws Exception {
        openList("/music");
        tap(list.get(), ViewResIds.frag_music_list, 1);
        ActivityController<VegaMusicPlayActivity> screen = openPlayer();
        await(() -> player.isPlaying());
        screen.recreate();
        idle();
        // The recreated screen loads its track again: the click waits until that one plays.
        shadowOf(service.get().commandHandler.getLooper()).idle();
        await(() -> player.isPlaying());
        VegaMusicPlayActivity activity = screen.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The play button toggles, so pressing it while playing pauses the service's player.
        activity.findViewById(ViewResIds.btn_play).performClick();
        await(() -> !player.isPlaying());
    }

    @Test public void unplayableTrackShowsAudioFail() throws Exception {
        // bad.wav gets no media info, so the player cannot prepare it; in name order it is row 3,
        // after the folder, a440 and a880.
        Files.copy(new File(tmp.getRoot(), "media/music/a880.wav").toPath(), new File(tmp.getRoot(), "media/music/bad.wav").toPath());
        openList("/music");
        tap(list.get(), ViewResIds.frag_music_list, 3);
        VegaMusicPlayActivity screen = openPlayer().get();
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("audio-fail") != null);
    }

    @Test public void controlsOnThePlayerScreenAndRepeatKeptPerServer() throws Exception {
        openList("/music");
        tap(list.get(), ViewResIds.frag_music_list, 1);
        ActivityController<VegaMusicPlayActivity> screen = openPlayer();
        VegaMusicPlayActivity activity = screen.get();
        await(() -> player.isPlaying());
        // Pause first, then next: moving to a880 starts playback again even from the paused state.
        activity.findViewById(ViewResIds.btn_play).performClick();
        await(() -> !player.isPlaying());
        activity.findViewById(ViewResIds.btn_next).performClick();
        await(() -> player.isPlaying() && text(activity, ViewResIds.text_song).equals("a880"));
        activity.findViewById(ViewResIds.btn_prev).performClick();
        await(() -> player.isPlaying() && text(activity, ViewResIds.text_song).equals("a440"));
        activity.findViewById(ViewResIds.btn_next).performClick();
        await(() -> player.isPlaying() && text(activity, ViewResIds.text_song).equals("a880"));
        activity.findViewById(ViewResIds.btn_play).performClick();
        await(() -> !player.isPlaying());

        // The bar counts whole seconds (max 1 for 1.5 s): dragging it to 1 seeks to the end.
        SeekBar bar = activity.findViewById(ViewResIds.bar_seek);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 1, true);
        drag.onStopTrackingTouch(bar);
        // 1500 ms is the end of a880, the 1.5 s track.
        await(() -> player.getPosition() == 1500);
        // At 1500 ms the time label reads 00:02, while the 1 s track's duration label read 00:01.
        assertEquals("00:02", text(activity, ViewResIds.text_time));

        activity.findViewById(ViewResIds.btn_shuffle).performClick();
        activity.findViewById(ViewResIds.btn_repeat).performClick();
        // One press of repeat moves its icon to level 1.
        assertEquals(1, ((ImageView) activity.findViewById(ViewResIds.btn_repeat)).getDrawable().getLevel());
        // Stopping the screen stores shuffle and repeat in the preferences of the active server.
        screen.pause().stop();
        assertEquals(1, SettingsManager.getInstance().getServerPreferences(app).getInt("audio_repeat", 0));
        assertTrue(SettingsManager.getInstance().getServerPreferences(app).getBoolean("audio_shuffle", false));
    }

    @Test public void shuffleMenuPlaysFolderAndPlayingMenuOpensItsFolder() throws Exception {
        openList("/music/more");
        // The playing item stays hidden while nothing plays.
        assertFalse(item(StringIds.menu_playing).isVisible());
        menu(StringIds.menu_shuffle);
        // The shuffle item starts the player over the whole folder with sort order "shuffle".
        assertEquals("shuffle", shadowOf(list.get()).peekNextStartedActivity().getStringExtra("sort"));
        ActivityController<VegaMusicPlayActivity> screen = openPlayer();
        await(() -> player.isPlaying());
        await(() -> player.isShuffleEnabled() && item(StringIds.menu_playing).isVisible());
        // Both screens are destroyed while the track keeps playing, so the next list screen is
        // new.
        screen.pause().stop().destroy();
        list.pause().stop().destroy();

        // "Playing" opens the player on the playing track; back from it, the list opens its folder.
        VegaMusicListActivity activity = openList("/music");
        menu(StringIds.menu_playing);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The player is built from a copy of the intent the list started for a result.
        ActivityController<VegaMusicPlayActivity> playing = Robolectric.buildActivity(VegaMusicPlayActivity.class, new Intent(picker)).setup();
        idle();
        assertEquals("b440", text(playing.get(), ViewResIds.text_song));
        list.pause().stop();
        // The result arrives while the list is stopped; after restart and resume it opens the
        // folder of the playing track, "more".
        shadowOf(activity).receiveResult(picker, 0, null);
        list.restart().resume();
        idle();
        assertEquals("more", title(activity));
    }

    @Test public void shuffleMenuStartsOnTheFirstTrackOfTheServersShuffledOrder() throws Exception {
        openList("/music");
        menu(StringIds.menu_shuffle);
        VegaMusicPlayActivity screen = openPlayer().get();
        await(() -> player.isPlaying());
        idle();
        // The session's shuffled order, as the stand-in names it at position 0.
        String first = SettingsManager.getInstance().getActiveServer().playAudio("/music", null, 0, "shuffle", 0).title;
        assertEquals(first, text(screen, ViewResIds.text_song));
    }

    @Test public void leavingThePlayerKeepsPlayingTheListMarksItAndMainScreenStops() throws Exception {
        openList("/music");
        tap(list.get(), ViewResIds.frag_music_list, 1);
        ActivityController<VegaMusicPlayActivity> screen = openPlayer();
        await(() -> player.isPlaying());
        // Destroying the player screen leaves the service running and the track still playing.
        screen.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(player.isPlaying());

        ListView rows = (ListView) list(list.get(), ViewResIds.frag_music_list);
        // The list draws the playing row, a440, in a different text color than the row after it.
        await(() -> ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(ViewResIds.text_title)).getCurrentTextColor()
                != ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(ViewResIds.text_title)).getCurrentTextColor());

        // Starting the main screen stops the music service.
        Robolectric.buildActivity(VegaMainActivity.class).setup();
        assertEquals(new ComponentName(app, VegaMusicPlayService.class), shadowOf(app).getNextStoppedService().getComponent());
    }
}
