/*
 * Tests the video player through Robolectric's shadow MediaPlayer. Each URL the player may request
 * is registered with a fixed length, so the player "plays" on the main looper's clock. Time is
 * moved on with later(). Tests mostly obtain their player intent the way the user would, from the
 * info screen's Play button, and then open the player through play(), which creates the video
 * surface by hand. Server state such as resume points and the auto-next preference carries from
 * one step to the next within a test. The controller and activity fields always refer to the last
 * player opened.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouter;

import java.time.Duration;

import mobi.mivino.vega.activity.VegaVideoInfoActivity;
import mobi.mivino.vega.activity.VegaVideoPlayActivity;
import mobi.mivino.vega.util.ListPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Issue 6, jobs 7-11: the player of VIEW_VIDEO on android.media.MediaPlayer's shadow, which is
 * given the stand-in's URLs (the host's part, as is creating the video surface).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest extends VideoCase {
    ActivityController<VegaVideoPlayActivity> controller;
    VegaVideoPlayActivity activity;

    /** ep1's key frames are at 0 and 25 s (one each 25 frames): played from 25 s or later, it streams from there. */
    @Before public void registerMedia() {
        // 15000 ms for the stream from 25.0 is the 15 s that remain of the 40 s clip. A request
        // for a seek at or past 25 s must match this URL exactly.
        stream("ep1.mp4", 40000);
        stream("ep1.mp4?from=25.0", 15000);
        stream("ep2.mp4", 3000);
    }

    /** What the shadow player plays from the stand-in's URL of /shows/name: ms long, prepared at once. */
    void stream(String name, int ms) {
        // The URL has to match, character for character, what the player builds from the server
        // address and the file name. An unregistered URL leaves the shadow player without media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + address() + "/media/shows/" + name),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The player intent that the info screen's Play button starts. */
    Intent playIntent(String path) {
        // This goes through the info screen so that the intent's extras, such as the resume seek
        // and per-file options, are the ones the app itself produces.
        VegaVideoInfoActivity info = Robolectric.buildActivity(VegaVideoInfoActivity.class, intent("VIEW_INFO", path)).setup().get();
        idle();
        info.findViewById(ViewResIds.btn_play).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    /** Opens the player with the intent, as the system shows it (surface included), and plays 0.5 s. */
    VegaVideoPlayActivity play(Intent intent) {
        // The status text is checked between start and resume. Until the screen is resumed the
        // player is still resolving the stream, and after that it is loading.
        controller = Robolectric.buildActivity(VegaVideoPlayActivity.class, intent).create().start();
        activity = controller.get();
        assertEquals(activity.getString(StringIds.msg_resolving), text(ViewResIds.text_progress));
        controller.resume().visible().windowFocusChanged(true);
        idle();
        assertEquals(activity.getString(StringIds.msg_loading), text(ViewResIds.text_progress));
        SurfaceView surface = activity.findViewById(ViewResIds.video);
        // The shadow surface never creates a surface by itself, so every registered callback is
        // called here. Without this the player has nowhere to draw and does not start.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
        }
        // After this call each test starts 0.5 s into playback, and later times in the tests add
        // onto that offset.
        later(500);
        return activity;
    }

    static void later(int ms) {
        // This moves the paused main looper's clock forward, which runs the player's scheduled
        // updates and the shadow player's playback time together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100, 0));
    }

    /**
     * Sends a down and then an up event, because the activity may act on either one, and then
     * drains the looper.
     */
    void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    View screen() {
        // The parent of the video view is the full screen area that the zoom size and the taps are
        // measured against.
        return (View) activity.findViewById(ViewResIds.video).getParent();
    }

    /**
     * 0.5 s plus 2 s is 2.5 s, shown as 00:02. The first Play tap pauses, so the clock stays at
     * 00:02 through the next 3 s. The second tap resumes playback, and 1 s later the clock reads
     * 00:03 and the controls have hidden again.
     */
    @Test public void playsServerStreamPausesAndTogglesControls() {
        play(playIntent("/shows/ep1.mp4"));
        later(2000);
        assertEquals("00:02|00:40", text(ViewResIds.text_time) + "|" + text(ViewResIds.text_duration));
        assertEquals(View.GONE, visibility(ViewResIds.progress));
        touch(screen(), MotionEvent.ACTION_DOWN, 100);
        touch(screen(), MotionEvent.ACTION_UP, 100);
        later(400);
        assertEquals(View.VISIBLE, visibility(ViewResIds.area_control));
        activity.findViewById(ViewResIds.btn_play).performClick();
        later(3000);
        assertEquals("00:02", text(ViewResIds.text_time));
        activity.findViewById(ViewResIds.btn_play).performClick();
        later(1000);
        assertEquals("00:03", text(ViewResIds.text_time));
        assertEquals(View.GONE, visibility(ViewResIds.area_control));
    }

    @Test public void failuresShowVideoFailDialog() {
        // The create listener captures the shadow of the player the activity builds, so that an
        // error can be raised on it afterwards.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        Intent intent = playIntent("/shows/ep1.mp4");
        play(intent);
        // Error 1 with extra -1004 are MediaPlayer's MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO, as in
        // a failed network read.
        player[0].invokeErrorListener(1, -1004);
        idle();
        assertEquals(activity.getString(StringIds.msg_video_fail), shadowOf(dialog()).getMessage().toString());

        // The path is changed on the same intent object. No media is registered for gone.mp4, so
        // opening it also ends in the failure dialog.
        Robolectric.buildActivity(VegaVideoPlayActivity.class, intent.putExtra("path", "/shows/gone.mp4")).setup();
        idle();
        assertEquals(activity.getString(StringIds.msg_video_fail), shadowOf(dialog()).getMessage().toString());
    }

    /** The clock goes on from the key frame that the stream starts at. */
    @Test public void seekShowsServerFrameThenPlaysFromKeyFrame() {
        play(playIntent("/shows/ep1.mp4"));
        later(4000);
        View forward = activity.findViewById(ViewResIds.btn_forward);
        // The time shown jumps while the button is held, before any stream is requested. Releasing
        // the button loads the server's frame, 64 px wide like ep1, as a poster.
        touch(forward, MotionEvent.ACTION_DOWN, 1);
        assertEquals("00:19", text(ViewResIds.text_time));
        touch(forward, MotionEvent.ACTION_UP, 1);
        idle();
        ImageView poster = activity.findViewById(ViewResIds.image);
        assertEquals(64, ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth());
        later(4000);
        assertEquals("00:01", text(ViewResIds.text_time));

        // Rewind from a point before the 25 s key frame lands on 00:00.
        key(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals("00:00", text(ViewResIds.text_time));
        SeekBar bar = activity.findViewById(ViewResIds.bar_seek);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // The time afterwards reads 00:26, not 30 plus 4 s. The stream starts at the 25 s key
        // frame through the ?from=25.0 URL, and the clock counts on from there.
        drag.onProgressChanged(bar, 30, true);
        drag.onStopTrackingTouch(bar);
        later(4000);
        assertEquals("00:26", text(ViewResIds.text_time));
    }

    @Test public void zoomCyclesAndIsKeptPerFile() {
        play(playIntent("/shows/ep1.mp4"));
        // Two taps move the zoom to fill mode, which the toast names. In fill mode the video's
        // layout size equals the screen area's size.
        activity.findViewById(ViewResIds.btn_zoom).performClick();
        activity.findViewById(ViewResIds.btn_zoom).performClick();
        assertEquals(activity.getString(StringIds.hint_zoom_fill),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewResIds.text_status)).getText().toString());
        ViewGroup.LayoutParams lp = activity.findViewById(ViewResIds.video).getLayoutParams();
        assertEquals(screen().getWidth() + "x" + screen().getHeight(), lp.width + "x" + lp.height);
        // Rotating to landscape and applying the configuration change checks that fill mode is
        // applied again to the new screen size.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        lp = activity.findViewById(ViewResIds.video).getLayoutParams();
        assertEquals(screen().getWidth() + "x" + screen().getHeight(), lp.width + "x" + lp.height);
        activity.findViewById(ViewResIds.btn_close).performClick();
        controller.pause().stop().destroy();

        play(playIntent("/shows/ep1.mp4"));
        // Reopening the same file restores the zoom. The button icon's level 2 is the state that
        // the two taps left.
        assertEquals(2, ((ImageView) activity.findViewById(ViewResIds.btn_zoom)).getDrawable().getLevel());
    }

    @Test public void longBackLocksAndHelpListsGestures() {
        play(playIntent("/shows/ep1.mp4"));
        activity.findViewById(ViewResIds.btn_help).performClick();
        ListView help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ViewResIds.list);
        // The help popup lists the gestures, one row each.
        assertEquals(6, help.getAdapter().getCount());
        // A row recycled for an item without a description shows none.
        ListPopup rows = new ListPopup(activity, LayoutRes.info_video_help, LayoutRes.item_video_help, true);
        rows.addItem(DrawableRes.help_seek, StringIds.help_seek, StringIds.help_seek_desc, null);
        rows.addItem(DrawableRes.help_play, activity.getText(StringIds.help_play), null);
        rows.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ViewResIds.list);
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("", ((TextView) row.findViewById(ViewResIds.text_desc)).getText().toString());
        rows.dismiss();

        // FLAG_LONG_PRESS on the Back down event turns on the lock. While locked the activity
        // consumes touches, and a short Back only shows the unlock prompt instead of closing the
        // player.
        activity.dispatchKeyEvent(KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), KeyEvent.FLAG_LONG_PRESS));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(StringIds.hint_video_lock_on),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewResIds.text_status)).getText().toString());
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(activity.getString(StringIds.hint_video_lock_prompt),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewResIds.text_status)).getText().toString());
        assertEquals(false, activity.isFinishing());
    }

    @Test public void nextAndPreviousEpisodeByButtonsAndKey() {
        play(playIntent("/shows/ep1.mp4"));
        // ep1 is first in /shows and ep2 is last, so Previous is hidden on ep1 and Next is hidden
        // on ep2.
        assertEquals(View.INVISIBLE, visibility(ViewResIds.btn_prev));
        activity.findViewById(ViewResIds.btn_next).performClick();
        later(1500);
        assertEquals("ep2|00:03", text(ViewResIds.text_title) + "|" + text(ViewResIds.text_duration));
        assertEquals(View.VISIBLE, visibility(ViewResIds.btn_prev));
        assertEquals(View.INVISIBLE, visibility(ViewResIds.btn_next));
        activity.findViewById(ViewResIds.btn_prev).performClick();
        later(1500);
        assertEquals("ep1|00:40", text(ViewResIds.text_title) + "|" + text(ViewResIds.text_duration));
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        later(1500);
        assertEquals("ep2", text(ViewResIds.text_title));
    }

    /** The setting that a fresh install migrates to "none" (SettingsManager.migratePreferences). */
    static void autoNext(String value) {
        // commit() writes the preference synchronously, so the next player to open reads the new
        // value.
        SettingsManager.getMainPreferences(RuntimeEnvironment.getApplication()).edit().putString("auto_next_video", value).commit();
    }

    @Test public void autoNextAfterEndUnlessNone() {
        autoNext("episode");
        // The registration in registerMedia for this URL is replaced with a 5 s stream. A start at
        // 35 s uses the stream from the 25 s key frame, so playback ends 5 s after opening.
        stream("ep1.mp4?from=25.0", 5000);
        Intent intent = playIntent("/shows/ep1.mp4").putExtra("seek", 35.0);
        play(intent);
        later(5000);
        // Once the stream ends, a 5 s countdown to the next file is shown. 6 s later ep2 is
        // playing.
        assertEquals(activity.getString(StringIds.msg_wait_for_next, 5), text(ViewResIds.text_progress));
        later(6000);
        assertEquals("ep2|00:03", text(ViewResIds.text_title) + "|" + text(ViewResIds.text_duration));

        autoNext("none");
        // The same intent is reused, so again playback starts at 35 s and ends after 5 s.
        play(intent);
        later(6000);
        assertTrue(activity.isFinishing());

        // a path written otherwise than the server's episode list has no next file: the end closes the player
        autoNext("episode");
        // The double slash keeps the path from matching an entry in the folder's list, so no next
        // file is found.
        play(intent.putExtra("path", "/shows//ep1.mp4"));
        later(6000);
        assertTrue(activity.isFinishing());
    }

    @Test public void leavingSendsProgressAndInfoResumesThere() throws Exception {
        play(playIntent("/shows/ep1.mp4"));
        // 0.5 s plus 19.75 s is 20.25 s of 40 s, about 50%, which is the progress that the
        // screen-off broadcast sends as the player closes.
        later(19750);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(50.0, ((mobi.mivino.vega.api.BrowseItem) client.browseRecent("video", 20).get(0)).extra.progress, 1);

        VegaVideoInfoActivity info = Robolectric.buildActivity(VegaVideoInfoActivity.class, intent("VIEW_INFO", "/shows/ep1.mp4")).setup().get();
        idle();
        assertEquals("00:20", ((TextView) info.findViewById(ViewResIds.btn_play_desc)).getText().toString());
        // Even after the server's progress for the file is cleared, the info screen opened next
        // still shows 00:20.
        client.clearProgress("/shows/ep1.mp4");
        info = Robolectric.buildActivity(VegaVideoInfoActivity.class, intent("VIEW_INFO", "/shows/ep1.mp4")).setup().get();
        idle();
        assertEquals("00:20", ((TextView) info.findViewById(ViewResIds.btn_play_desc)).getText().toString());
    }

    /** Issue 13: a selected cast route takes the video to its device; without Play services the connection fails to the video-fail dialog and the route is dropped. */
    @Test public void castRouteConnectsAndFailsWithoutPlayServices() throws Exception {
        // The router is reset and a cast route is selected before the player opens, so the player
        // connects to that route instead of playing locally.
        VegaMusicPlayServiceTest.freshRouter();
        MediaRouteProvider provider = VegaMusicPlayServiceTest.selectCastRoute();
        activity = Robolectric.buildActivity(VegaVideoPlayActivity.class, playIntent("/shows/ep1.mp4")).setup().get();
        VegaMusicPlayServiceTest.await(() -> VegaMusicPlayServiceTest.logged("video cast connection failed"));
        assertEquals(activity.getString(StringIds.msg_video_fail), shadowOf(dialog()).getMessage().toString());
        MediaRouter router = MediaRouter.getInstance(activity);
        assertTrue(router.getSelectedRoute().isDefault());
        // The provider is removed so that its route does not remain for later tests that share the
        // router.
        router.removeProvider(provider);
    }
}
