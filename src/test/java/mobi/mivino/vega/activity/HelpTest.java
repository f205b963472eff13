/*
 * Tests the help screen by opening VegaHelpActivity with the HELP action, reading row titles from
 * its list adapter, tapping rows and reading the HTML loaded into the WebView. The helpers open,
 * title and tap are shared by both tests. tap returns null when the WebView stays hidden, which is
 * how an empty entry shows.
 */
package mobi.mivino.vega.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import mobi.mivino.vega.ViewResIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9, job 5: HELP, the entries of raw/help. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    static VegaHelpActivity open() {
        // setup() runs create, start and resume, so the list is filled before a test reads it.
        return Robolectric.buildActivity(VegaHelpActivity.class,
                new Intent("mobi.mivino.vega.action.HELP")).setup().get();
    }

    static String title(ListView list, int pos) {
        // Builds a fresh row view from the adapter instead of reading the list's children, so any
        // position can be read whether or not it is laid out.
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(ViewResIds.text_title)).getText().toString();
    }

    static String tap(VegaHelpActivity help, int pos) {
        ListView list = help.findViewById(ViewResIds.list);
        // Clicks with that row view, giving pos as both position and id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // Runs posted main-looper work, such as loading the entry, before the WebView is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = help.findViewById(ViewResIds.content);
        // Reads the data of the last loadDataWithBaseURL only while the content view is visible; a
        // tap that leaves it hidden yields null.
        return web.getVisibility() == View.VISIBLE ? shadowOf(web).getLastLoadDataWithBaseURL().data : null;
    }

    @Test public void tapShowsEntryAndBackReturnsToList() {
        VegaHelpActivity help = open();
        ListView list = help.findViewById(ViewResIds.list);
        // 18 rows count headlines too; position 0 is a headline, so it is disabled and not
        // tappable.
        assertEquals(18, list.getAdapter().getCount());
        assertEquals("Getting started", title(list, 0));
        assertFalse(list.getAdapter().isEnabled(0));
        assertEquals("How do I add a server?", title(list, 2));

        String html = tap(help, 2);
        assertTrue(html, html.contains(">How do I add a server?</div>"));
        assertTrue(html, html.contains("<ul><li><b>Enter server PIN</b>: type the 12 digits that the server shows.</li><li>"));
        assertEquals(View.GONE, list.getVisibility());
        // The first back hides the entry and shows the list again without finishing; only the
        // second back finishes.
        help.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, help.findViewById(ViewResIds.content).getVisibility());
        assertFalse(help.isFinishing());
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    /** A headline with no entry after it shows nothing. */
    @Test public void lastHeadlineShowsNothing() {
        VegaHelpActivity help = open();
        HelpItem headline = new HelpItem();
        headline.title = "More";
        // The appended headline becomes the last position, which is why the tap uses size() - 1.
        help.entries.add(headline);
        assertNull(tap(help, help.entries.size() - 1));
    }
}
