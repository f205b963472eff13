package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import mobi.mivino.vega.activity.VegaVideoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 6, jobs 1-4: the video folder list. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowseTest extends VideoCase {

    static String text(ListView list, int pos, int id) {
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test public void browsesIntoFolderAndBackToServer() {
        ActivityController<VegaVideoListActivity> c = Robolectric.buildActivity(VegaVideoListActivity.class,
                intent("LIST_VIDEO", "/shows")).setup();
        idle();
        VegaVideoListActivity a = c.get();
        ListView list = a.findViewById(ViewResIds.list);
        assertEquals(3, list.getAdapter().getCount());
        System.out.println(text(list, 0, ViewResIds.text_title) + "|" + text(list, 0, ViewResIds.text_description));
        System.out.println(text(list, 1, ViewResIds.text_title) + "|" + text(list, 1, ViewResIds.text_duration)
                + "|" + text(list, 1, ViewResIds.text_dims) + "|" + text(list, 1, ViewResIds.text_size));
        assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(ViewResIds.image)).getDrawable());

        tap(a, ViewResIds.frag_video_list, 0);
        assertEquals(1, list.getAdapter().getCount());
        a.onBackPressed();
        idle();
        assertEquals(3, list.getAdapter().getCount());
        a.onBackPressed();
        assertEquals("mobi.mivino.vega.action.VIEW_SERVER", shadowOf(a).getNextStartedActivity().getAction());
        c.pause();
        assertEquals("/shows", SettingsManager.getInstance().getLastDir(a));
    }
}
