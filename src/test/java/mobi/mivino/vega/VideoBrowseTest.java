/*
 * Robolectric tests of VegaVideoListActivity opened with LIST_VIDEO on /shows against the
 * MediaStub server, using helpers from its base class. Setup builds the screen, idles until the
 * listing is in, and keeps the ListView with id list. The tests cover row contents, a rebuilt view
 * and recreation, moving into subfolders and back, opening a video's info, sorting and refresh,
 * search with filtering and paged results, the two-pane layout, a lost server, and the title
 * popup. After a rebuild or recreation the list is looked up again, because the old views are
 * replaced.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mobi.mivino.vega.activity.VegaVideoListActivity;
import mobi.mivino.vega.util.TextFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, jobs 1-4: the video folder list of LIST_VIDEO. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowseTest extends VideoCase {
    ActivityController<VegaVideoListActivity> controller;
    VegaVideoListActivity activity;
    ListView list;

    @Before public void openShows() {
        // setup() runs the lifecycle and idle() delivers the folder listing before anything is
        // checked.
        controller = Robolectric.buildActivity(VegaVideoListActivity.class, intent("LIST_VIDEO", "/shows")).setup();
        idle();
        activity = controller.get();
        list = activity.findViewById(ViewResIds.list);
    }

    /**
     * Returns the text of a view in a freshly built row, so rows that are not on screen can be
     * read too.
     */
    String text(int pos, int id) {
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    /** The options-menu item with this title. */
    MenuItem item(int title) {
        return menuItem(activity, title);
    }

    void menu(int title) {
        ((MenuItemImpl) item(title)).invoke();
        idle();
    }

    String title() {
        // The title is read from the action bar's custom view, whose click opens the folder popup
        // in titlePopupOpensAncestor.
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(ViewResIds.bar_title)).getText().toString();
    }

    @Test public void browsesIntoFolderAndBackToServer() {
        // Row 0 is the subfolder "extra" with its count; row 1 is ep1, whose size text is
        // formatBytes of the file's length on disk.
        assertEquals("extra|1 item", text(0, ViewResIds.text_title) + "|" + text(0, ViewResIds.text_description));
        assertEquals("ep1|00:40|64x48|" + TextFormat.formatBytes(new File(tmp.getRoot(), "media/shows/ep1.mp4").length()),
                text(1, ViewResIds.text_title) + "|" + text(1, ViewResIds.text_duration) + "|"
                + text(1, ViewResIds.text_dims) + "|" + text(1, ViewResIds.text_size));
        assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(ViewResIds.image)).getDrawable());
        // The list's view rebuilt (as from the back stack, without a new onCreate) lists the folder again.
        rebuildView(activity, ViewResIds.frag_video_list);
        list = activity.findViewById(ViewResIds.list);
        // Three rows: the folder extra, then ep1 and ep2.
        assertEquals(3, list.getAdapter().getCount());
        // Recreated from saved state, the screen keeps one list.
        controller.recreate();
        idle();
        activity = controller.get();
        // A duplicate list fragment added on recreation would make this count larger.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        list = activity.findViewById(ViewResIds.list);

        // Tapping video row 2 starts VIEW_INFO for ep2, and the "list" extra holds only the
        // folder's videos, not the subfolder.
        tap(activity, ViewResIds.frag_video_list, 2);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals("mobi.mivino.vega.action.VIEW_INFO|/shows/ep2.mp4", info.getAction() + "|" + info.getStringExtra("path"));
        assertArrayEquals(new String[] {"/shows/ep1.mp4", "/shows/ep2.mp4"}, info.getStringArrayExtra("list"));
        // A folder row is opened inside the same list, which then shows bonus.
        tap(activity, ViewResIds.frag_video_list, 0);
        assertEquals("bonus", text(0, ViewResIds.text_title));
        // Back from extra lists /shows again in the same ListView, with its three rows.
        activity.onBackPressed();
        idle();
        assertEquals(3, list.getAdapter().getCount());
        // Back from the starting folder leaves for the server screen.
        activity.onBackPressed();
        assertEquals("mobi.mivino.vega.action.VIEW_SERVER", shadowOf(activity).getNextStartedActivity().getAction());
        // Pausing saves the current folder as the last directory.
        controller.pause();
        assertEquals("/shows", SettingsManager.getInstance().getLastDir(activity));
    }

    @Test public void sortsAndRefreshes() throws Exception {
        // Gives ep1 a fixed modification time before sorting.
        new File(tmp.getRoot(), "media/shows/ep1.mp4").setLastModified(1000000000000L);
        menu(StringIds.menu_sorting);
        // Picks the second entry of the sorting dialog, saved below as "date", after which ep2 is
        // in row 1.
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("ep2", text(1, ViewResIds.text_title));
        // Files.copy without COPY_ATTRIBUTES gives ep3 a new modification time; after the refresh
        // it sorts into row 1.
        Files.copy(new File(tmp.getRoot(), "media/shows/ep1.mp4").toPath(), new File(tmp.getRoot(), "media/shows/ep3.mp4").toPath());
        menu(StringIds.menu_refresh);
        assertEquals("ep3", text(1, ViewResIds.text_title));
        controller.pause();
        assertEquals("date", SettingsManager.getSortingType(activity, "video"));
    }

    @Test public void filtersSearchesPageByPageAndOpensHitFolder() throws Exception {
        // Makes 21 folders part100 to part120 under extra, each with one video, so that searching
        // "part" matches 21 folders.
        for (int i = 0; i < 21; i++) {
            File part = new File(tmp.getRoot(), "media/shows/extra/part" + (100 + i));
            part.mkdirs();
            Files.copy(new File(tmp.getRoot(), "media/videos/clip one.mp4").toPath(), new File(part, "p.mp4").toPath());
        }
        MenuItem search = item(StringIds.menu_search);
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();
        // A query that is not submitted only filters the rows already shown: of 3, just ep2 is
        // left.
        view.setQuery("ep2", false);
        assertEquals(1, list.getAdapter().getCount());
        // Collapsing the search brings back all three rows.
        search.collapseActionView();
        assertEquals(3, list.getAdapter().getCount());
        search.expandActionView();
        // A submitted query searches on the server; the first page shows 20 of the 21 hits, the
        // toast says so, and the client reports more results.
        view.setQuery("part", true);
        idle();
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(activity.getString(StringIds.msg_search_found, "20 items"), ShadowToast.getTextOfLatestToast());
        assertTrue(SettingsManager.getInstance().getActiveServer().hasMoreResults());
        // Running the main looper 500 ms further brings the remaining hit, and the toast then
        // reports the search as done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(21, list.getAdapter().getCount());
        assertEquals(activity.getString(StringIds.msg_search_done), ShadowToast.getTextOfLatestToast());
        // A long click on a hit opens the folder that holds it: extra, with its 21 part folders
        // and bonus, making 22 rows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        assertEquals("extra", title());
        assertEquals(22, list.getAdapter().getCount());
    }

    /**
     * A large-screen landscape configuration, which gives the layout the info panel beside the
     * list.
     */
    @Test @Config(qualifiers = "sw600dp-land")
    public void twoPaneOpensInfoBesideTheList() {
        // The panel is hidden until a video row is tapped.
        assertEquals(View.GONE, activity.findViewById(ViewResIds.panel).getVisibility());
        tap(activity, ViewResIds.frag_video_list, 1);
        assertEquals(View.VISIBLE, activity.findViewById(ViewResIds.panel).getVisibility());
        assertEquals("ep1", ((TextView) activity.findViewById(ViewResIds.text_panel_title)).getText().toString());
        // The panel's play button starts an activity for the video shown, ep1.
        activity.findViewById(ViewResIds.btn_play).performClick();
        assertEquals("/shows/ep1.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
    }

    @Test public void lostServerShowsConnectError() {
        // With the server stopped, a refresh ends in the unreachable-server dialog.
        stub.stop();
        menu(StringIds.menu_refresh);
        assertEquals(activity.getString(StringIds.msg_server_unreachable), shadowOf(dialog()).getMessage().toString());
    }

    @Test public void titlePopupOpensAncestor() {
        tap(activity, ViewResIds.frag_video_list, 0);
        // Tapping the action bar's custom title opens a popup listing two folders while inside
        // extra.
        activity.getSupportActionBar().getCustomView().performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView folders = popup.getContentView().findViewById(ViewResIds.list);
        assertEquals(2, folders.getAdapter().getCount());
        // Entry 0 of the popup leads back to the listing of /shows, with its three rows.
        folders.performItemClick(null, 0, 0);
        idle();
        assertEquals(3, list.getAdapter().getCount());
    }
}
