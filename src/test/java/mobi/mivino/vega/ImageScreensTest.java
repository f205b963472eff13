package mobi.mivino.vega;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mobi.mivino.vega.activity.VegaImageListActivity;
import mobi.mivino.vega.activity.VegaImagePlayActivity;
import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest extends StandInCase {

    @Before public void logIn() throws Exception {
        File media = new File(tmp.getRoot(), "media"), pics = new File(media, "pics"), more = new File(pics, "more");
        more.mkdirs();
        Files.copy(new File(media, "red.png").toPath(), new File(pics, "red.png").toPath());
        Files.copy(new File(media, "blue.jpg").toPath(), new File(pics, "blue.jpg").toPath());
        Files.copy(new File(media, "red.png").toPath(), new File(more, "green.png").toPath());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        VegaClient client = ServerLocator.connect("static", address());
        client.connect(false);
        client.login(RuntimeEnvironment.getApplication(), "user", "secret", "normal", false);
        SettingsManager.getInstance().setActiveServer(client);
    }

    static void dump(String what, GridView grid) {
        StringBuilder b = new StringBuilder(what + ": n=" + grid.getAdapter().getCount() + " cols=" + grid.getNumColumns() + " [");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            TextView t = v.findViewById(ViewResIds.text_title), s = v.findViewById(ViewResIds.text_size);
            b.append(t == null ? "img" : t.getText() + "/" + s.getText()).append(":")
             .append(((ImageView) v.findViewById(ViewResIds.image)).getDrawable() instanceof BitmapDrawable).append(" ");
        }
        System.out.println(b + "]");
    }

    static MenuItem item(Menu menu, int title) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(RuntimeEnvironment.getApplication().getString(title))) return menu.getItem(i);
        }
        throw new AssertionError("no item");
    }

    @org.junit.Ignore @Test public void explore() throws Exception {
        org.robolectric.android.controller.ActivityController<VegaImageListActivity> lc = Robolectric.buildActivity(VegaImageListActivity.class,
                new Intent("mobi.mivino.vega.action.LIST_IMAGE").putExtra("path", "/pics")).setup();
        VegaImageListActivity list = lc.get();
        idle();
        GridView grid = list.findViewById(ViewResIds.list);
        dump("browse", grid);
        TextView title = list.findViewById(ViewResIds.bar_title);
        System.out.println("title " + (title == null ? null : title.getText()));
        tap(list, ViewResIds.frag_image_list, 0);
        dump("entered", grid);
        list.onBackPressed(); idle();
        dump("back", grid);
        Menu menu = shadowOf(list).getOptionsMenu();
        System.out.println("menu " + menu);
        for (int i = 0; menu != null && i < menu.size(); i++) System.out.println(" item " + menu.getItem(i).getTitle());
        // sort
        ((androidx.appcompat.view.menu.MenuItemImpl) item(menu, StringIds.menu_sorting)).invoke();
        idle();
        System.out.println("dialog " + dialog());
        dialog().getListView().performItemClick(null, 2, 2); idle();
        dump("sorted by size", grid);
        // refresh
        Files.copy(new File(tmp.getRoot(), "media/red.png").toPath(), new File(tmp.getRoot(), "media/pics/zz.png").toPath());
        ((androidx.appcompat.view.menu.MenuItemImpl) item(menu, StringIds.menu_refresh)).invoke();
        idle();
        dump("refreshed", grid);
        // search
        MenuItem search = item(menu, StringIds.menu_search);
        search.expandActionView(); idle();
        SearchView sv = (SearchView) search.getActionView();
        sv.setQuery("re", false); idle();
        dump("filter re", grid);
        sv.setQuery("green", true); idle();
        dump("search green", grid);
        search.collapseActionView(); idle();
        dump("closed", grid);
        lc.pause();
        System.out.println("last " + SettingsManager.getInstance().getLastDir(list) + " sort " + SettingsManager.getSortingType(list, "image"));
        lc.resume();
        // view
        int img = grid.getAdapter().getCount() - 1;
        tap(list, ViewResIds.frag_image_list, img);
        Intent view = shadowOf(list).getNextStartedActivity();
        System.out.println("view " + view + " " + view.getExtras());
        VegaImagePlayActivity play = Robolectric.buildActivity(VegaImagePlayActivity.class, view).setup().get();
        idle();
        ImageView image = play.findViewById(ViewResIds.image);
        System.out.println("image " + image.getDrawable() + " " + image.getWidth() + "x" + image.getHeight() + " " + image.getScaleType());
        pageInfo(play);
        play.findViewById(ViewResIds.btn_prev).performClick(); idle(); pageInfo(play);
        play.findViewById(ViewResIds.btn_next).performClick(); idle(); pageInfo(play);
        play.onKeyDown(KeyEvent.KEYCODE_MEDIA_PREVIOUS, new KeyEvent(0, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        play.onKeyUp(KeyEvent.KEYCODE_MEDIA_PREVIOUS, new KeyEvent(1, KeyEvent.KEYCODE_MEDIA_PREVIOUS)); idle(); pageInfo(play);
        System.out.println("controls " + play.findViewById(ViewResIds.area_control).getVisibility());
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        System.out.println("controls after tap " + play.findViewById(ViewResIds.area_control).getVisibility());
        SeekBar seek = play.findViewById(ViewResIds.bar_seek);
        System.out.println("seek max " + seek.getMax() + " p " + seek.getProgress());
        // export
        play.findViewById(ViewResIds.btn_export).performClick(); idle();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("popup " + pw + " showing " + (pw == null ? null : pw.isShowing()));
        android.widget.AbsListView pl = pw.getContentView().findViewById(ViewResIds.list);
        pl.performItemClick(null, 0, 0); idle();
        System.out.println("wallpaper " + shadowOf(WallpaperManager.getInstance(play)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        shadowOf(play.getContentResolver()).registerOutputStream(android.net.Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        pl.performItemClick(null, 1, 1); idle();
        System.out.println("saved " + saved.size());
        System.out.println("inserts " + shadowOf(play.getContentResolver()).getInsertStatements().size() + " deleted " + shadowOf(play.getContentResolver()).getDeletedUris());
        System.out.println("frag " + play.getSupportFragmentManager().findFragmentByTag("export-fail"));
        try {
            play.getApplicationInfo().targetSdkVersion = 23;
            pl.performItemClick(null, 2, 2); idle();
            Intent share = shadowOf(play).getNextStartedActivity();
            System.out.println("share " + share + " " + share.getExtras());
        } catch (Throwable e) { e.printStackTrace(System.out); }
        // slideshow
        ((androidx.appcompat.view.menu.MenuItemImpl) item(menu, StringIds.menu_slideshow)).invoke();
        Intent show = shadowOf(list).getNextStartedActivity();
        System.out.println("show " + show.getExtras());
        VegaImagePlayActivity s = Robolectric.buildActivity(VegaImagePlayActivity.class, show).setup().get();
        idle(); pageInfo(s);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); pageInfo(s);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); pageInfo(s);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); pageInfo(s);
        System.out.println("controls " + s.findViewById(ViewResIds.area_control).getVisibility());
        play.findViewById(ViewResIds.btn_close).performClick();
        System.out.println("finishing " + play.isFinishing());
    }

    static MotionEvent touch(long down, long t, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties(); pp[i].id = i; pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords(); pc[i].x = xy[2 * i]; pc[i].y = xy[2 * i + 1]; pc[i].pressure = 1; pc[i].size = 1;
        }
        return MotionEvent.obtain(down, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static String m(ImageView v) { float[] f = new float[9]; v.getImageMatrix().getValues(f); return v.getScaleType() + " s=" + f[0] + " x=" + f[2] + " y=" + f[5]; }

    @Test public void zoom() throws Exception {
        org.robolectric.android.controller.ActivityController<VegaImagePlayActivity> c = Robolectric.buildActivity(VegaImagePlayActivity.class,
                new Intent("mobi.mivino.vega.action.VIEW_IMAGE").putExtra("list", new String[] {"/pics/blue.jpg", "/pics/red.png"})).setup();
        VegaImagePlayActivity play = c.get();
        idle(); pageInfo(play);
        ImageView v = play.findViewById(ViewResIds.image);
        System.out.println("start " + m(v) + " " + v.getWidth() + "x" + v.getHeight());
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 140, 200));
        v.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 200, 180, 200));
        v.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 220, 200));
        v.dispatchTouchEvent(touch(t, t + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 220, 200));
        v.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_UP, 100, 200));
        idle();
        System.out.println("pinched " + m(v));
        t += 1000;
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 160, 200));
        v.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_MOVE, 140, 200));
        v.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 120, 200));
        v.dispatchTouchEvent(touch(t, t + 1000, MotionEvent.ACTION_UP, 120, 200));
        idle();
        System.out.println("dragged " + m(v));
        t += 2000;
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 160, 200));
        v.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 160, 200));
        v.dispatchTouchEvent(touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 160, 200));
        v.dispatchTouchEvent(touch(t + 150, t + 200, MotionEvent.ACTION_UP, 160, 200));
        idle();
        System.out.println("double tapped " + m(v));
        t += 2000;
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 160, 200));
        v.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 160, 200));
        v.dispatchTouchEvent(touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 160, 200));
        v.dispatchTouchEvent(touch(t + 150, t + 200, MotionEvent.ACTION_UP, 160, 200));
        idle();
        System.out.println("double tapped again " + m(v));
        t += 2000;
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 160, 200));
        v.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_MOVE, 130, 200));
        v.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200));
        v.dispatchTouchEvent(touch(t, t + 30, MotionEvent.ACTION_UP, 70, 200));
        System.out.println("flung at once " + m(v));
        idle();
        System.out.println("flung " + m(v)); pageInfo(play);
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        System.out.println("rotated " + m(v));
        play.findViewById(ViewResIds.area_control).setVisibility(View.VISIBLE); idle();
        SeekBar seek = play.findViewById(ViewResIds.bar_seek);
        System.out.println("seek " + seek.getWidth() + " " + seek.getMax() + " " + seek.getProgress());
        t += 2000;
        seek.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 2, 5));
        seek.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_MOVE, 1, 5));
        seek.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_UP, 1, 5));
        idle(); pageInfo(play);
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        idle(); pageInfo(play);
    }

    static void pageInfo(VegaImagePlayActivity p) {
        System.out.println("page " + ((TextView) p.findViewById(ViewResIds.text_title)).getText() + " "
                + ((TextView) p.findViewById(ViewResIds.text_index)).getText() + "/" + ((TextView) p.findViewById(ViewResIds.text_size)).getText()
                + " drawable " + ((ImageView) p.findViewById(ViewResIds.image)).getDrawable());
    }
}
