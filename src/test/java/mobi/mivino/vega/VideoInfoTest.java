/*
 * Tests the screen that shows a file's details before playing it. Each test sets up server state
 * through the logged-in client, opens the screen through open(), then reads its views or taps
 * buttons. Taps are checked through the player intent that the screen starts. The controller and
 * activity fields hold whichever screen open() built last, and text() and play() act on that one.
 * A test that opens a second screen first takes the previous one through pause, stop and destroy,
 * so that per-file choices are saved before the next open.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import mobi.mivino.vega.activity.VegaVideoInfoActivity;
import mobi.mivino.vega.util.TextFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 6, job 6 (and the resume of job 11): the info screen of VIEW_INFO. */
@RunWith(RobolectricTestRunner.class)
public class VideoInfoTest extends VideoCase {
    /**
     * Set by open() and used to tear the screen down or recreate it within a test.
     */
    ActivityController<VegaVideoInfoActivity> controller;
    VegaVideoInfoActivity activity;

    /**
     * Runs the screen through setup and then drains the main looper, so the server calls the
     * screen makes at start have landed before any assertion.
     */
    VegaVideoInfoActivity open(String path) {
        controller = Robolectric.buildActivity(VegaVideoInfoActivity.class, intent("VIEW_INFO", path)).setup();
        idle();
        return activity = controller.get();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps view id and returns the player intent it starts. */
    Intent play(int id) {
        // getNextStartedActivity removes the intent it returns, so each call checks only the start
        // caused by this tap.
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("mobi.mivino.vega.action.VIEW_VIDEO", started.getAction());
        return started;
    }

    /**
     * The second argument is a percentage of the clip. 50 of ep1's 40 s gives a resume point at 20
     * s, which the screen shows as 00:20, as a half-full progress bar and as a seek of 20.0 in the
     * Play intent. Replay always seeks to 0.
     */
    @Test public void showsInfoAndPlaysFromResumePointOrStart() throws Exception {
        client.closeVideo("/shows/ep1.mp4", 50, false);
        open("/shows/ep1.mp4");
        // The size string is built with the app's own formatter from the file's real length, so
        // the expected value follows the clip made in setup.
        assertEquals("MP4|00:40|64x48|" + TextFormat.formatBytes(new File(tmp.getRoot(), "media/shows/ep1.mp4").length()),
                text(ViewResIds.text_ext) + "|" + text(ViewResIds.text_duration) + "|" + text(ViewResIds.text_dims)
                + "|" + text(ViewResIds.text_size));
        assertNotNull(((ImageView) activity.findViewById(ViewResIds.image)).getDrawable());
        ProgressBar bar = activity.findViewById(ViewResIds.bar_progress);
        assertEquals(bar.getMax() / 2, bar.getProgress());
        assertEquals("00:20", text(ViewResIds.btn_play_desc));
        assertEquals(20.0, play(ViewResIds.btn_play).getDoubleExtra("seek", -1), 0.01);
        assertEquals(0.0, play(ViewResIds.btn_replay).getDoubleExtra("seek", -1), 0.01);
    }

    /**
     * 90% of 40 s is 36 s, only 4 s before the end. Play then carries the plain label instead of a
     * time, and the replay button is not inflated.
     */
    @Test public void resumePointNearTheEndStartsOver() throws Exception {
        client.closeVideo("/shows/ep1.mp4", 90, false);
        open("/shows/ep1.mp4");
        assertEquals(activity.getString(StringIds.item_play), text(ViewResIds.btn_play_desc));
        assertEquals(View.GONE, activity.findViewById(ViewResIds.btn_replay_stub).getVisibility());
    }

    /**
     * Choosing item 1 in the first row's dialog turns on fast playback, which also leaves one row
     * instead of two. Reopening ep1 after ep2 shows that the choice is stored for each file, not
     * once for all files.
     */
    @Test public void keepsOptionsPerFile() {
        open("/shows/ep1.mp4");
        ListView rows = activity.findViewById(ViewResIds.list);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        idle();
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(true, play(ViewResIds.btn_play).getBooleanExtra("fast_play", false));
        // Tearing the screen down here lets it save the option before the next open reads it.
        controller.pause().stop().destroy();

        open("/shows/ep2.mp4");
        assertEquals(false, play(ViewResIds.btn_play).getBooleanExtra("fast_play", true));
        controller.pause().stop().destroy();
        open("/shows/ep1.mp4");
        assertEquals(true, play(ViewResIds.btn_play).getBooleanExtra("fast_play", false));
    }

    /** Issue 14: the sample clip's AC-3 track, its two audio languages and its subtitle file give their rows. */
    @Test public void offersAc3AndLanguagesOfTheTracks() {
        // This path is a sample clip that lies outside /shows. Its tracks decide which option rows
        // appear, in the order given.
        open("/videos/clip one.mp4");
        ListView rows = activity.findViewById(ViewResIds.list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) titles.append(rowText(rows, i, ViewResIds.text_title)).append('|');
        assertEquals("Fast decoding|AC3 boost|Audio language|Subtitle|Bandwidth|", titles.toString());
        // Row 2 is "Audio language". Its dialog lists a default entry ahead of the track
        // languages.
        rows.performItemClick(null, 2, 2);
        idle();
        ListView choices = dialog().getListView();
        StringBuilder langs = new StringBuilder();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) langs.append(rowText(choices, i, android.R.id.text1)).append('|');
        assertEquals("Default|English|Spanish|", langs.toString());
    }

    /**
     * No file exists at this path, so loading the details fails. The screen then shows the failure
     * dialog and hides Play.
     */
    @Test public void missingFileShowsInfoFailure() {
        open("/shows/gone.mp4");
        assertEquals(activity.getString(StringIds.msg_info_fail), shadowOf(dialog()).getMessage().toString());
        assertEquals(View.GONE, activity.findViewById(ViewResIds.btn_play).getVisibility());
    }

    /**
     * The touch moves left by 200 px within 40 ms, which the panel takes as a fling to the next
     * file in the folder. The title and duration then switch to ep2's 3 s.
     */
    @Test public void flingGoesToNextSibling() {
        open("/shows/ep1.mp4");
        View panel = activity.getSupportFragmentManager().findFragmentById(ViewResIds.frag_video_info).getView();
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        assertEquals("ep2", activity.getSupportActionBar().getTitle());
        assertEquals("00:03", text(ViewResIds.text_duration));

        // Recreated from saved state, the screen keeps the file it showed, and its one fragment.
        controller.recreate();
        idle();
        activity = controller.get();
        // After the recreate, the saved last-played path is ep2 and the fragment manager holds a
        // single fragment, so the restored fragment was not added a second time.
        assertEquals("/shows/ep2.mp4", SettingsManager.getInstance().getLastPlay(activity));
        assertEquals("00:03", text(ViewResIds.text_duration));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
