/*
 * Drives the image grid and the image viewer activities under Robolectric, logged in to the server
 * at address() before each test. Helpers build a screen from an intent and call idle(), then read
 * it back as short strings (cells, page, zoom), so one assertEquals compares a whole state. Touch
 * helpers build MotionEvents with explicit timestamps, so gestures are timed without real waiting,
 * and later() moves the looper clock for delayed work. The grid tests hand the viewer the intent
 * the grid started, so both screens run as one flow.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import mobi.mivino.vega.activity.VegaImageListActivity;
import mobi.mivino.vega.activity.VegaImagePlayActivity;
import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;
import mobi.mivino.vega.fragment.ImageGridFragment;
import mobi.mivino.vega.util.VegaMediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 8: the image grid (LIST_IMAGE) and the image viewer (VIEW_IMAGE) against the stand-in, logged
 * in; the stand-in's folder gets pics/ (blue.jpg 32x24, red.png 40x30) and pics/more/ (green.png 40x30).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest extends StandInCase {
    /**
     * The served pics folder; tests add files to it or change their dates before they open a
     * screen.
     */
    File pics;

    /**
     * Fills pics and pics/more from media/pictures, so green.png holds red.png's bytes. It then
     * logs a client in and makes it the active server; listingFailures shows that without an
     * active server the grid finishes at once.
     */
    @Before public void logIn() throws Exception {
        File media = new File(tmp.getRoot(), "media");
        pics = new File(media, "pics");
        // Making more also makes pics, so every copy below has its folder.
        new File(pics, "more").mkdirs();
        Files.copy(new File(media, "pictures/blue.jpg").toPath(), new File(pics, "blue.jpg").toPath());
        Files.copy(new File(media, "pictures/red.png").toPath(), new File(pics, "red.png").toPath());
        Files.copy(new File(media, "pictures/red.png").toPath(), new File(pics, "more/green.png").toPath());
        VegaClient client = ServerLocator.connect("static", address());
        client.connect(false);
        client.login(RuntimeEnvironment.getApplication(), "user", "secret", "normal", false);
        SettingsManager.getInstance().setActiveServer(client);
    }

    /**
     * setup() takes the activity through create, start and resume; idle() then runs queued work,
     * so the caller reads a filled grid.
     */
    private static ActivityController<VegaImageListActivity> grid(String path) {
        ActivityController<VegaImageListActivity> c = Robolectric.buildActivity(VegaImageListActivity.class,
                new Intent("mobi.mivino.vega.action.LIST_IMAGE").putExtra("path", path)).setup();
        idle();
        return c;
    }

    private static ActivityController<VegaImagePlayActivity> viewer(Intent intent) {
        ActivityController<VegaImagePlayActivity> c = Robolectric.buildActivity(VegaImagePlayActivity.class, intent).setup();
        idle();
        return c;
    }

    private static String size(Drawable d) {
        return d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
    }

    /** The grid's cells: "name count WxH" for a folder, "file WxH" for an image (WxH of the thumbnail shown). */
    private static List<String> cells(VegaImageListActivity activity) {
        // Only image cells lack a text_title view. The iterator over getSelectedPaths therefore
        // advances only on those cells, and it relies on that list being in grid order.
        GridView grid = activity.findViewById(ViewResIds.list);
        Iterator images = ((ImageGridFragment) activity.getSupportFragmentManager()
                .findFragmentById(ViewResIds.frag_image_list)).getSelectedPaths().iterator();
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView title = cell.findViewById(ViewResIds.text_title);
            String url = title == null ? (String) images.next() : null;
            // An image cell keeps the part of its path after the last slash, so a path ending in
            // /pics/blue.jpg gives blue.jpg. A folder cell joins its title and its text_size
            // count, as in "more 1 40x30".
            cells.add((title == null ? url.substring(url.lastIndexOf('/') + 1)
                    : title.getText() + " " + ((TextView) cell.findViewById(ViewResIds.text_size)).getText())
                    + " " + size(((ImageView) cell.findViewById(ViewResIds.image)).getDrawable()));
        }
        return cells;
    }

    private static String title(VegaImageListActivity activity) {
        return ((TextView) activity.findViewById(ViewResIds.bar_title)).getText().toString();
    }

    /**
     * invoke() runs the item's click handling as if the user chose it from the menu.
     */
    private static void pick(VegaImageListActivity activity, int title) {
        ((MenuItemImpl) menuItem(activity, title)).invoke();
        idle();
    }

    /** "title index/count WxH" of the viewer. */
    private static String page(VegaImagePlayActivity play) {
        // Here text_size holds the count, so red, the second of two images, reads "red 2/2 40x30".
        return ((TextView) play.findViewById(ViewResIds.text_title)).getText() + " "
                + ((TextView) play.findViewById(ViewResIds.text_index)).getText() + "/"
                + ((TextView) play.findViewById(ViewResIds.text_size)).getText() + " "
                + size(((ImageView) play.findViewById(ViewResIds.image)).getDrawable());
    }

    /**
     * View.GONE while the controls are hidden and View.VISIBLE while they are shown.
     */
    private static int controls(VegaImagePlayActivity play) {
        return play.findViewById(ViewResIds.area_control).getVisibility();
    }

    /**
     * Moves the main looper's clock forward by ms and runs the delayed work that falls due in that
     * span; the slideshow and single-tap checks depend on it.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A down and then an up, so the key counts as one full press.
     */
    private static void key(VegaImagePlayActivity play, int code) {
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** A touch event at time down + dt with fingers at the x, y pairs. */
    private static void touch(View view, long down, long dt, int action, float... xy) {
        // Pointer i takes id i and the pair xy[2i], xy[2i+1]; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // The arguments after coords are meta state, button state, x and y precision of 1, device
        // id, edge flags, the touchscreen source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + dt, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * One finger from x0 to x1 at y 200 in two moves 10 ms apart, lifted upAfter ms after it went down; over
     * 100 ms it rests first (Robolectric's velocity tracker counts only moves, so a plain late lift reads as a fling).
     */
    private static void swipe(View view, float x0, float x1, long upAfter) {
        // With upAfter 30 the moves fall at 10 and 20 ms and the lift at 30, which makes a quick
        // fling. With upAfter 500 the moves fall at 10, 20, 480 and 490 ms, so the finger rests at
        // x1 before the lift at 500 and only a drag results.
        long t = SystemClock.uptimeMillis();
        touch(view, t, 0, MotionEvent.ACTION_DOWN, x0, 200);
        touch(view, t, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 200);
        for (long dt : upAfter > 100 ? new long[] {20, upAfter - 20, upAfter - 10} : new long[] {20}) {
            touch(view, t, dt, MotionEvent.ACTION_MOVE, x1, 200);
        }
        touch(view, t, upAfter, MotionEvent.ACTION_UP, x1, 200);
    }

    private static void tapAt(View view, long t) {
        // The finger stays down for 50 ms at (160, 200), well inside the view.
        touch(view, t, 0, MotionEvent.ACTION_DOWN, 160, 200);
        touch(view, t, 50, MotionEvent.ACTION_UP, 160, 200);
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        tapAt(view, t);
        // The second tap starts 150 ms after the first, inside Android's double-tap timeout, so
        // the two taps read as one double tap.
        tapAt(view, t + 150);
        idle();
    }

    /** Scale type, scale (two decimals) and left/top (whole pixels) of the image on screen; a wall-clock animation may end a hair short. */
    private static String zoom(ImageView image) {
        // m[0] is the x scale, m[2] the x translation and m[5] the y translation. A 32x24 image at
        // 10.00 covers 320x240.
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        return String.format("%s %.2f %d %d", image.getScaleType(), m[0], Math.round(m[2]), Math.round(m[5]));
    }

    /** Picks row pos (0 wallpaper, 1 gallery, 2 share) of the export popup. */
    private static void export(VegaImagePlayActivity play, int pos) {
        play.findViewById(ViewResIds.btn_export).performClick();
        // The rows are the list inside the popup that opened most recently, so the click must come
        // first.
        AdapterView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(ViewResIds.list);
        rows.performItemClick(null, pos, pos);
        idle();
    }

    /** Job 1: folders (sample, name, count) and images with thumbnails, columns from the width, into a folder, back out to the server. */
    @Test public void browsesFoldersAndImages() {
        // Three columns fit the default screen's width. The folder comes before the images, and
        // each folder cell shows its image count.
        ActivityController<VegaImageListActivity> c = grid("/pics");
        VegaImageListActivity list = c.get();
        assertEquals(3, ((GridView) list.findViewById(ViewResIds.list)).getNumColumns());
        assertEquals(Arrays.asList("more 1 40x30", "blue.jpg 32x24", "red.png 40x30"), cells(list));
        // The grid's view rebuilt (as from the back stack, without a new onCreate) lists the folder again.
        rebuildView(list, ViewResIds.frag_image_list);
        assertEquals(Arrays.asList("more 1 40x30", "blue.jpg 32x24", "red.png 40x30"), cells(list));

        // Cell 0 is the more folder.
        tap(list, ViewResIds.frag_image_list, 0);
        assertEquals("more", title(list));
        assertEquals(Arrays.asList("green.png 40x30"), cells(list));
        // The first back goes up to pics, and the second leaves the grid for the server screen.
        list.onBackPressed();
        idle();
        assertEquals("pics", title(list));
        assertEquals(3, cells(list).size());
        list.onBackPressed();
        assertEquals("mobi.mivino.vega.action.VIEW_SERVER", shadowOf(list).getNextStartedActivity().getAction());

        // Pausing saves the folder shown, which is /pics again after the back press.
        c.pause();
        assertEquals("/pics", SettingsManager.getInstance().getLastDir(list));
    }

    /** Recreated from saved state, the screen keeps one grid, in the folder it showed, and works on it. */
    @Test public void recreatedKeepsOneGrid() {
        ActivityController<VegaImageListActivity> c = grid("/pics");
        tap(c.get(), ViewResIds.frag_image_list, 0);
        // c.recreate() rebuilds the activity from saved state while the grid shows more.
        c.recreate();
        idle();
        VegaImageListActivity list = c.get();
        // Restoring must not add a second grid fragment beside the restored one.
        assertEquals(1, list.getSupportFragmentManager().getFragments().size());
        assertEquals(Arrays.asList("green.png 40x30"), cells(list));
        // Back still climbs to pics, so the folder history outlives recreation.
        list.onBackPressed();
        idle();
        assertEquals("pics", title(list));
    }

    /** The column count stops at max_images_per_row on a wide screen. */
    @Config(qualifiers = "w1200dp-h800dp")
    @Test public void wideScreenKeepsToMaxColumns() {
        // 1200dp would fit more columns than the default width's three, but the count stops at
        // eight.
        assertEquals(8, ((GridView) grid("/pics").get().findViewById(ViewResIds.list)).getNumColumns());
    }

    /** Job 2: sort (kept), Refresh, typing filters, submitting searches the server below the folder; a long press opens the hit's folder. */
    @Test public void sortsRefreshesFiltersAndSearches() throws Exception {
        // red.png is given a later modification time than blue.jpg.
        new File(pics, "blue.jpg").setLastModified(1_000_000_000_000L);
        new File(pics, "red.png").setLastModified(1_500_000_000_000L);
        ActivityController<VegaImageListActivity> c = grid("/pics");
        VegaImageListActivity list = c.get();
        pick(list, StringIds.menu_sorting);
        // Row 1 of the sorting dialog picks date order, which puts red.png, the newer file, before
        // blue.jpg; the folder stays first.
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(Arrays.asList("more 1 40x30", "red.png 40x30", "blue.jpg 32x24"), cells(list));
        // The sort choice is read back after a pause and resume, so it has been stored.
        c.pause().resume();
        assertEquals("date", SettingsManager.getSortingType(list, "image"));

        // The copy gets the current time, the newest of all, so after Refresh it comes right after
        // the folder.
        Files.copy(new File(pics, "blue.jpg").toPath(), new File(pics, "new.jpg").toPath());
        pick(list, StringIds.menu_refresh);
        assertEquals("new.jpg 32x24", cells(list).get(1));

        MenuItem search = menuItem(list, StringIds.menu_search);
        search.expandActionView();
        SearchView field = (SearchView) search.getActionView();
        // Typing without submitting filters the shown cells by name. "re" keeps more, which
        // contains "re", and red.png.
        field.setQuery("re", false);
        assertEquals(Arrays.asList("more 1 40x30", "red.png 40x30"), cells(list));
        // Submitting searches the server below /pics and finds green.png in pics/more, which the
        // grid alone does not list.
        field.setQuery("green", true);
        idle();
        assertEquals(Arrays.asList("green.png 40x30"), cells(list));
        assertEquals(list.getString(StringIds.msg_search_done), ShadowToast.getTextOfLatestToast());

        AdapterView grid = list.findViewById(ViewResIds.list);
        // A long press on hit 0 opens the folder that holds it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        idle();
        assertEquals("more", title(list));
        assertEquals(Arrays.asList("green.png 40x30"), cells(list));
    }

    /** Job 3: a tapped image loads full screen with title, index and count; buttons, media keys, a swipe and the seek bar page; a tap toggles the controls; Close. */
    @Test public void viewsAndPagesImages() {
        VegaImageListActivity list = grid("/pics").get();
        // Cell 2 is red.png, after the more folder and blue.jpg.
        tap(list, ViewResIds.frag_image_list, 2);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("/pics/red.png", intent.getStringExtra("path"));
        VegaImagePlayActivity play = viewer(intent).get();
        // The viewer counts only images, so red is 2 of 2.
        assertEquals("red 2/2 40x30", page(play));

        play.findViewById(ViewResIds.btn_prev).performClick();
        idle();
        assertEquals("blue 1/2 32x24", page(play));
        play.findViewById(ViewResIds.btn_next).performClick();
        idle();
        assertEquals("red 2/2 40x30", page(play));
        key(play, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("blue 1/2 32x24", page(play));
        // A 150 px leftward fling in 30 ms pages forward, from blue to red.
        swipe(play.findViewById(ViewResIds.image), 250, 100, 30);
        idle();
        assertEquals("red 2/2 40x30", page(play));

        View image = play.findViewById(ViewResIds.image);
        // The controls start hidden.
        assertEquals(View.GONE, controls(play));
        tapAt(image, SystemClock.uptimeMillis());
        // Waiting 400 ms passes the double-tap window, so the tap is handled as a single tap and
        // shows the controls.
        later(400);
        assertEquals(View.VISIBLE, controls(play));
        View seek = play.findViewById(ViewResIds.bar_seek);
        // Dragging the seek bar to its left end goes back to the first image.
        swipe(seek, 100, 0, 30);
        idle();
        assertEquals("blue 1/2 32x24", page(play));
        tapAt(image, SystemClock.uptimeMillis());
        later(400);
        assertEquals(View.GONE, controls(play));

        play.findViewById(ViewResIds.btn_close).performClick();
        assertTrue(play.isFinishing());
    }

    /** Job 4: pinch zooms about the fingers, a drag pans, double taps fit and fill, a fling pans on, rotation fits. */
    @Test public void zoomsAndPans() {
        ActivityController<VegaImagePlayActivity> c = viewer(new Intent("mobi.mivino.vega.action.VIEW_IMAGE")
                .putExtra("list", new String[] {"/pics/blue.jpg"}));
        ImageView image = c.get().findViewById(ViewResIds.image);
        // Fit-center puts the 32x24 image at scale 10, filling the 320 px width with 87 px above
        // and below, so the view is 320x414.
        assertEquals("FIT_CENTER 10.00 0 87", zoom(image));

        long t = SystemClock.uptimeMillis();
        // Shifts pointer index 1 into the action bits, so the pointer-down and pointer-up events
        // name the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(image, t, 0, MotionEvent.ACTION_DOWN, 140, 200);
        // The two fingers start 40 px apart and spread to 120 px apart in the next move; the
        // result below is scale 20.00.
        touch(image, t, 10, MotionEvent.ACTION_POINTER_DOWN | second, 140, 200, 180, 200);
        touch(image, t, 20, MotionEvent.ACTION_MOVE, 100, 200, 220, 200);
        touch(image, t, 30, MotionEvent.ACTION_POINTER_UP | second, 100, 200, 220, 200);
        // After the second finger lifts, the first rests at 100 for two moves, so its lift carries
        // no velocity and no fling follows.
        touch(image, t, 480, MotionEvent.ACTION_MOVE, 100, 200);
        touch(image, t, 490, MotionEvent.ACTION_MOVE, 100, 200);
        touch(image, t, 500, MotionEvent.ACTION_UP, 100, 200);
        idle();
        assertEquals("MATRIX 20.00 -160 -26", zoom(image));
        // A slow 40 px drag to the left pans from -160 to -200 without a fling.
        swipe(image, 160, 120, 500);
        idle();
        assertEquals("MATRIX 20.00 -200 -26", zoom(image));

        // The first double tap returns to fit-center and the second fills the height. 414 / 24 =
        // 17.25, the image becomes 552 px wide, and centering gives a left of -(552 - 320) / 2 =
        // -116.
        doubleTap(image);
        assertEquals("FIT_CENTER 10.00 0 87", zoom(image));
        doubleTap(image);
        assertEquals("MATRIX 17.25 -116 0", zoom(image));

        // The fast 90 px swipe moves at once from -116 to -206. The fling then carries on until
        // idle() and stops at -232, which is 320 - 552, the right edge.
        swipe(image, 160, 70, 30);
        assertEquals("MATRIX 17.25 -206 0", zoom(image));
        idle();
        assertEquals("MATRIX 17.25 -232 0", zoom(image));

        // Rotating returns the image to fit-center.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
    }

    /** Job 5: menu Slideshow shows the folder's images 4 s apart and stops at the last; the play button starts it again. */
    @Test public void slideshowStopsAtTheLast() {
        VegaImageListActivity list = grid("/pics").get();
        // The slideshow starts on the folder's first image.
        pick(list, StringIds.menu_slideshow);
        VegaImagePlayActivity play = viewer(shadowOf(list).getNextStartedActivity()).get();
        assertEquals("blue 1/2 32x24", page(play));
        // At 3.5 s blue still shows; the change comes at 4 s.
        later(3500);
        assertEquals("blue 1/2 32x24", page(play));
        later(500);
        assertEquals("red 2/2 40x30", page(play));
        // At the last image the slideshow stops and shows the controls, with no wrap back to blue.
        later(4000);
        assertEquals("red 2/2 40x30", page(play));
        assertEquals(View.VISIBLE, controls(play));

        play.findViewById(ViewResIds.btn_prev).performClick();
        // After stepping back to blue, play restarts the slideshow, which moves on to red 4 s
        // later.
        play.findViewById(ViewResIds.btn_play).performClick();
        later(4000);
        assertEquals("red 2/2 40x30", page(play));
    }

    /** Job 6: the export popup sets the wallpaper, saves the image to the gallery and shares it. */
    @Test public void exportsImage() throws Exception {
        VegaImagePlayActivity play = viewer(new Intent("mobi.mivino.vega.action.VIEW_IMAGE")
                .putExtra("list", new String[] {"/pics/red.png"})).get();
        byte[] red = Files.readAllBytes(new File(pics, "red.png").toPath());

        export(play, 0);
        // The wallpaper bitmap is 40 px wide, the width of red.png.
        assertEquals(40, shadowOf(WallpaperManager.getInstance(play)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

        ContentResolver resolver = play.getContentResolver();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Catches whatever is written for row 1, the first inserted gallery entry.
        shadowOf(resolver).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        export(play, 1);
        // The entry is titled with the file name minus its extension, and it holds the image's
        // exact bytes.
        assertEquals("red", shadowOf(resolver).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.TITLE));
        assertArrayEquals(red, saved.toByteArray());

        export(play, 2);
        // The started activity wraps the send intent as EXTRA_INTENT.
        Intent send = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/jpeg", send.getAction() + " " + send.getType());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream's file holds the image's exact bytes.
        assertArrayEquals(red, Files.readAllBytes(new File(file.getPath()).toPath()));
        // The fail dialog's tag must stay absent after exports that succeed.
        assertNull(play.getSupportFragmentManager().findFragmentByTag("export-fail"));
    }

    /** Job 6's failure: a gallery write that fails leaves no entry behind and shows title_export_fail. */
    @Test public void failedExportShowsDialog() {
        VegaImagePlayActivity play = viewer(new Intent("mobi.mivino.vega.action.VIEW_IMAGE")
                .putExtra("list", new String[] {"/pics/red.png"})).get();
        Uri entry = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        // Every write fails, so saving to the gallery fails after the row has been inserted.
        shadowOf(play.getContentResolver()).registerOutputStream(entry, new OutputStream() {
            @Override public void write(int b) throws IOException {
                throw new IOException("full");
            }
        });
        export(play, 1);
        // The failed save deletes the row it inserted.
        assertEquals(Arrays.asList(entry), shadowOf(play.getContentResolver()).getDeletedUris());
        assertEquals(play.getString(StringIds.title_export_fail), shadowOf(dialog()).getTitle());
    }

    /** A folder the server can't list shows the server error; without a session the grid closes at once. */
    @Test public void listingFailures() {
        // The server has no /gone folder, so the listing fails and its error dialog shows.
        VegaImageListActivity list = grid("/gone").get();
        assertEquals(list.getString(StringIds.title_server_error), shadowOf(dialog()).getTitle());
        SettingsManager.getInstance().closeActiveServer();
        // With no active server, create() alone is enough to finish the grid.
        assertTrue(Robolectric.buildActivity(VegaImageListActivity.class).create().get().isFinishing());
    }

    /** An image the server can't read is left out of the grid; one that fails to download shows the stub, and paging on still loads. */
    @Test public void unreadableImages() throws Exception {
        // Three bytes that decode as no image; the grid below still shows just the folder and the
        // two real images.
        Files.write(new File(pics, "broken.png").toPath(), new byte[] {1, 2, 3});
        assertEquals(Arrays.asList("more 1 40x30", "blue.jpg 32x24", "red.png 40x30"), cells(grid("/pics").get()));

        VegaImagePlayActivity play = viewer(new Intent("mobi.mivino.vega.action.VIEW_IMAGE").putExtra("list",
                new String[] {"http://" + address() + "/media/pics/gone.png", "/pics/red.png"})).get();
        // The missing image shows the 96x96 stub under the file's name.
        assertEquals("gone 1/2 96x96", page(play));
        play.findViewById(ViewResIds.btn_next).performClick();
        // Paging on from the stub still loads red.png.
        idle();
        assertEquals("red 2/2 40x30", page(play));

        // The stub scaled to a fixed-size view leaves the resource's own bitmap usable.
        ImageView cell = new ImageView(play);
        cell.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
        // The null first argument and the 20x20 layout size are enough to make the stub scale to a
        // fixed-size view.
        VegaMediaUtils.scaleToView(null, cell, DrawableRes.bg_image_stub);
        assertFalse(((BitmapDrawable) play.getResources().getDrawable(DrawableRes.bg_image_stub)).getBitmap().isRecycled());
    }
}
