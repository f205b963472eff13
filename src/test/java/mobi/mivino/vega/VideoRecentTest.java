/*
 * Tests the recent-videos list. Progress is stored on the server through closeVideo, the list
 * screen is opened and recreated, and each row's title, time and percentage are read through the
 * adapter. The test then opens one entry and clears the whole list through the options menu.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;

import mobi.mivino.vega.activity.VegaRecentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, job 5: the recent list of LIST_RECENT. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecentTest extends VideoCase {

    /**
     * Asks the adapter for a fresh row view, so the check does not depend on rows being laid out
     * on screen.
     */
    static String text(ListView list, int pos, int id) {
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test public void listsRecentWithProgressOpensInfoAndClears() throws Exception {
        // ep2 is closed last, so it is listed first. 25% of ep1's 40 s gives 00:10.
        client.closeVideo("/shows/ep1.mp4", 25, false);
        client.closeVideo("/shows/ep2.mp4", 50, false);
        // Recreating the list right after setup checks that restoring from saved state does not
        // add a second fragment.
        VegaRecentListActivity activity = Robolectric.buildActivity(VegaRecentListActivity.class,
                new Intent("mobi.mivino.vega.action.LIST_RECENT")).setup().recreate().get();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        ListView list = activity.findViewById(ViewResIds.list);
        assertEquals("ep2|00:02 / 00:03|50%", text(list, 0, ViewResIds.text_title) + "|"
                + text(list, 0, ViewResIds.text_time) + "|" + text(list, 0, ViewResIds.text_progress));
        assertEquals("ep1|00:10 / 00:40|25%", text(list, 1, ViewResIds.text_title) + "|"
                + text(list, 1, ViewResIds.text_time) + "|" + text(list, 1, ViewResIds.text_progress));

        tap(activity, ViewResIds.frag_video_list, 1);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals("mobi.mivino.vega.action.VIEW_INFO|/shows/ep1.mp4", info.getAction() + "|" + info.getStringExtra("path"));
        // The info intent also carries every listed path in list order, so the info screen can
        // move between them.
        assertArrayEquals(new String[] {"/shows/ep2.mp4", "/shows/ep1.mp4"}, info.getStringArrayExtra("list"));

        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(StringIds.menu_clear_recent))) {
                ((MenuItemImpl) menu.getItem(i)).invoke();
            }
        }
        idle();
        // Clearing waits for the confirm dialog. Once it is confirmed, the list and the server's
        // recent list are both empty.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, client.browseRecent("video", 20).size());
    }
}
