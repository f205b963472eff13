/*
 * Robolectric tests of the server screen, run against the MediaStub server that the base class
 * starts, which accepts user "user" and password "secret". A test reaches VegaServerActivity
 * either from the intent the main activity starts when its saved server is tapped, or from a
 * VIEW_SERVER intent built here; open() adds the credentials to that intent, so no login dialog is
 * needed. The checks cover the summary rows and their counts, the recent panel and its clearing,
 * the options menu, recreation from saved state, and the outdated-server warning. SettingsManager
 * keeps the active server between openings, so tests call closeActiveServer where a second opening
 * must not reuse the first session.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import mobi.mivino.vega.activity.VegaMainActivity;
import mobi.mivino.vega.activity.VegaServerActivity;
import mobi.mivino.vega.api.ServerInfo;
import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;

import mediastub.MediaStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Issue 4, jobs 4 and 6: a saved server opened, logged in to, its summary, recent panel and menu. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreenTest extends StandInCase {

    /**
     * Saves a list with only this server, type "static" and pointing at the MediaStub port, so the
     * main activity's server list has it at row 0.
     */
    private void saveServer() {
        ServerInfo info = new ServerInfo();
        info.host = "static";
        info.key = address();
        info.name = "media";
        ArrayList<ServerInfo> servers = new ArrayList<>();
        servers.add(info);
        SettingsManager.getInstance().saveServers(RuntimeEnvironment.getApplication(), servers);
    }

    /** The summary row of the top-level folder name. */
    private static int row(AdapterView top, String name) {
        // Each call asks the adapter for a fresh row view and compares its title, so the search
        // works on rows that are not on screen.
        for (int row = 0; row < top.getCount(); row++) {
            if (rowText(top, row, ViewResIds.text_title).equals(name)) return row;
        }
        // Failing here, rather than returning -1, makes a missing folder show up by name instead
        // of as an index error further on.
        throw new AssertionError("no row " + name);
    }

    @Test public void opensServerLogsInAndShowsSummary() throws Exception {
        saveServer();
        VegaMainActivity main = Robolectric.setupActivity(VegaMainActivity.class);
        tap(main, ViewResIds.frag_server_list, 0);
        // Robolectric records the start but does not launch the server screen, so its intent is
        // kept and used below to build that screen.
        Intent view = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("mobi.mivino.vega.action.VIEW_SERVER", view.getAction());
        assertEquals(address(), view.getStringExtra("uri"));

        // The intent carries no user or password, so setup() leaves the login dialog showing, and
        // dialog() picks it up as the latest dialog.
        ActivityController<VegaServerActivity> first = Robolectric.buildActivity(VegaServerActivity.class, view).setup();
        AlertDialog login = dialog();
        ((EditText) login.findViewById(ViewResIds.edit_user)).setText("user");
        ((EditText) login.findViewById(ViewResIds.edit_pass)).setText("secret");
        // click() also idles the main looper, and AsyncTasks run inline, so the login and the
        // summary load are finished before the list is read.
        click(login, AlertDialog.BUTTON_POSITIVE);
        VegaServerActivity server = first.get();
        AdapterView top = list(server, ViewResIds.frag_summary_list);
        int row = row(top, "pictures");
        assertEquals("2 items", rowText(top, row, ViewResIds.text_description));
        // Checks a freshly built row for the pictures folder, so the visibility is the one its
        // adapter sets.
        assertEquals(View.VISIBLE, top.getAdapter().getView(row, null, top).findViewById(ViewResIds.sample2).getVisibility());
        assertNotNull(server.getSupportFragmentManager().findFragmentById(ViewResIds.frag_recent_list));
        // Drains every start recorded so far, so the next getNextStartedActivity returns only the
        // start caused by the tap below.
        while (shadowOf(server).getNextStartedActivity() != null) { }
        tap(server, ViewResIds.frag_summary_list, row);
        Intent images = shadowOf(server).getNextStartedActivity();
        assertEquals("mobi.mivino.vega.action.LIST_IMAGE", images.getAction());
        assertEquals("/pictures", images.getStringExtra("path"));
        // The first screen is torn down completely, so the second one below is built from scratch
        // with the same intent.
        first.pause().stop().destroy();

        // With the active server closed, the new screen has to open the server again; the checks
        // show it does so without a login dialog and lists as many folders as before.
        SettingsManager.getInstance().closeActiveServer();
        server = Robolectric.buildActivity(VegaServerActivity.class, view).setup().get();
        assertNull(server.getSupportFragmentManager().findFragmentByTag("login"));
        assertEquals(top.getCount(), list(server, ViewResIds.frag_summary_list).getCount());
    }

    @Test public void publicServerOpensToSummaryWithoutLogin() throws Exception {
        // The stopped server is replaced by one created with null user and password, which needs
        // no login; start(0) picks a free port, and address() reads the new one.
        stub.stop();
        stub = new MediaStub(new File(tmp.getRoot(), "media"), null, null);
        stub.start(0);
        Intent view = new Intent("mobi.mivino.vega.action.VIEW_SERVER").putExtra("name", "media")
                .putExtra("type", "static").putExtra("uri", address());
        VegaServerActivity server = Robolectric.buildActivity(VegaServerActivity.class, view).setup().get();
        assertNull(server.getSupportFragmentManager().findFragmentByTag("login"));
        AdapterView top = list(server, ViewResIds.frag_summary_list);
        assertEquals("2 items", rowText(top, row(top, "music"), ViewResIds.text_description));
    }

    /** The server screen opened with user and password in its intent, so it logs in at once. */
    private VegaServerActivity open() {
        // Without "user" and "pass" the screen would show the login dialog, as in
        // opensServerLogsInAndShowsSummary.
        Intent view = new Intent("mobi.mivino.vega.action.VIEW_SERVER").putExtra("name", "media")
                .putExtra("type", "static").putExtra("uri", address()).putExtra("user", "user").putExtra("pass", "secret");
        return Robolectric.buildActivity(VegaServerActivity.class, view).setup().get();
    }

    /**
     * Fills a new RoboMenu by calling onCreateOptionsMenu directly, so its items reflect the
     * screen's state at the moment of the call.
     */
    private static RoboMenu menu(VegaServerActivity server) {
        RoboMenu menu = new RoboMenu(server);
        server.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test public void menuRefreshesLogsOutAndOpensPreferences() throws Exception {
        VegaServerActivity server = open();
        AdapterView top = list(server, ViewResIds.frag_summary_list);
        assertEquals("2 items", rowText(top, row(top, "music"), ViewResIds.text_description));
        // A copy of a440.wav gives the music folder one more file on disk; the summary shows it
        // only after the refresh below.
        File wav = new File(tmp.getRoot(), "media/music/a440.wav");
        Files.copy(wav.toPath(), new File(wav.getParent(), "a441.wav").toPath());
        RoboMenu menu = menu(server);
        // With privacy off the recent panel is on screen, and the menu has no recent item.
        assertNull(menu.findMenuItem(server.getString(StringIds.menu_recent)));
        menu.findMenuItem(server.getString(StringIds.menu_refresh)).click();
        idle();
        // top is the same adapter view read before the refresh, so the new count comes from an
        // update in place rather than a new list.
        assertEquals("3 items", rowText(top, row(top, "music"), ViewResIds.text_description));

        // The preferences item carries an intent, which is checked without clicking the item.
        assertEquals("mobi.mivino.vega.action.PREFERENCES",
                menu.findMenuItem(server.getString(StringIds.menu_prefs)).getIntent().getAction());
        while (shadowOf(server).getNextStartedActivity() != null) { }
        menu.findMenuItem(server.getString(StringIds.menu_logout)).click();
        Intent main = shadowOf(server).getNextStartedActivity();
        assertEquals("mobi.mivino.vega.action.MAIN", main.getAction());
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing main activity, so
        // logging out goes back to it rather than adding another one on top.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Recreated from saved state, the screen keeps one summary and one recent list. */
    @Test public void recreatedKeepsOneOfEachList() {
        // Builds a second screen from the intent that open() created, which already holds the
        // credentials.
        ActivityController<VegaServerActivity> c = Robolectric.buildActivity(VegaServerActivity.class, open().getIntent()).setup();
        c.recreate();
        idle();
        // Two fragments are the summary list and the recent list; recreation that added either one
        // again would give a larger count.
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
        AdapterView top = list(c.get(), ViewResIds.frag_summary_list);
        assertEquals("2 items", rowText(top, row(top, "music"), ViewResIds.text_description));
    }

    @Test public void privacyHidesRecentPanelAndMenuOpensRecent() {
        // The setting is written before the screen is built, so the screen is laid out from the
        // start without the recent panel.
        SettingsManager.setBooleanSetting(RuntimeEnvironment.getApplication(), "enhance_privacy", true);
        VegaServerActivity server = open();
        assertEquals(View.GONE, server.findViewById(ViewResIds.panel).getVisibility());
        assertNull(server.getSupportFragmentManager().findFragmentById(ViewResIds.frag_recent_list));
        while (shadowOf(server).getNextStartedActivity() != null) { }
        menu(server).findMenuItem(server.getString(StringIds.menu_recent)).click();
        assertEquals("mobi.mivino.vega.action.LIST_RECENT", shadowOf(server).getNextStartedActivity().getAction());
    }

    @Test public void clearRecentEmptiesPanel() throws Exception {
        // Logs in and closes a video at position 50 through the API, so the server has one recent
        // video before the screen opens.
        VegaClient client = ServerLocator.connect("static", address());
        client.login(RuntimeEnvironment.getApplication(), "user", "secret", "normal", false);
        client.closeVideo("/videos/clip one.mp4", 50, false);
        VegaServerActivity server = open();
        AdapterView recent = list(server, ViewResIds.frag_recent_list);
        assertEquals(1, recent.getCount());
        View clear = server.findViewById(ViewResIds.btn_clear_recent);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The button asks for confirmation first; the entries go only after the positive button.
        clear.performClick();
        idle();
        AlertDialog d = dialog();
        assertEquals(server.getString(StringIds.msg_clear_recent), shadowOf(d).getMessage().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);
        // The recent adapter empties in place, and the server-side list read through the same
        // client is empty too.
        assertEquals(0, recent.getCount());
        assertEquals(0, client.browseRecent("video", 20).size());
    }

    @Test public void outdatedServerWarnsOncePerAppVersion() {
        // With this version string the server reports itself as outdated, and the screen adds a
        // "server-deprecated" fragment.
        stub.version = "0.9";
        assertNotNull(open().getSupportFragmentManager().findFragmentByTag("server-deprecated"));
        // On a second opening with the same app version the warning does not come back.
        SettingsManager.getInstance().closeActiveServer();
        assertNull(open().getSupportFragmentManager().findFragmentByTag("server-deprecated"));
    }
}
