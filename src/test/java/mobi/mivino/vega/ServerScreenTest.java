package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.ArrayList;

import mobi.mivino.vega.activity.VegaMainActivity;
import mobi.mivino.vega.activity.VegaServerActivity;
import mobi.mivino.vega.api.ServerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 4, jobs 4 and 6: a saved server opened, logged in to, its summary, recent panel and menu. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreenTest extends StandInCase {

    private void saveServer() {
        ServerInfo info = new ServerInfo();
        info.host = "static";
        info.key = address();
        info.name = "media";
        ArrayList<ServerInfo> servers = new ArrayList<>();
        servers.add(info);
        SettingsManager.getInstance().saveServers(RuntimeEnvironment.getApplication(), servers);
    }

    @Test public void opensServerLogsInAndShowsSummary() {
        saveServer();
        VegaMainActivity main = Robolectric.setupActivity(VegaMainActivity.class);
        tap(main, ViewResIds.frag_server_list, 0);
        Intent view = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("mobi.mivino.vega.action.VIEW_SERVER", view.getAction());
        assertEquals(address(), view.getStringExtra("uri"));

        ActivityController<VegaServerActivity> first = Robolectric.buildActivity(VegaServerActivity.class, view).setup();
        AlertDialog login = dialog();
        ((EditText) login.findViewById(ViewResIds.edit_user)).setText("user");
        ((EditText) login.findViewById(ViewResIds.edit_pass)).setText("secret");
        click(login, AlertDialog.BUTTON_POSITIVE);
        VegaServerActivity server = first.get();
        AdapterView top = list(server, ViewResIds.frag_summary_list);
        assertEquals(3, top.getCount());
        assertEquals("2 items", rowText(top, 0, ViewResIds.text_description));
        assertEquals(View.VISIBLE, top.getAdapter().getView(0, null, top).findViewById(ViewResIds.sample2).getVisibility());
        assertNotNull(server.getSupportFragmentManager().findFragmentById(ViewResIds.frag_recent_list));
        for (Intent i; (i = shadowOf(server).getNextStartedActivity()) != null; ) System.err.println("STARTED " + i + " " + i.getExtras());
        tap(server, ViewResIds.frag_summary_list, 1);
        Intent music = shadowOf(server).getNextStartedActivity();
        assertEquals("mobi.mivino.vega.action.LIST_MUSIC", music.getAction());
        assertEquals("/", music.getStringExtra("path"));
        first.pause().stop().destroy();

        SettingsManager.getInstance().closeActiveServer();
        server = Robolectric.buildActivity(VegaServerActivity.class, view).setup().get();
        assertNull(server.getSupportFragmentManager().findFragmentByTag("login"));
        assertEquals(3, list(server, ViewResIds.frag_summary_list).getCount());
    }
}
