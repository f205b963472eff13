/*
 * Checks the popup on a saved server's band and the main screen ending an active session at start.
 * Servers are written with saveServers, and results are read back from the "vega.servers"
 * preferences, which hold a count and index-prefixed uri and name keys. Account data sits in a
 * separate preferences file named from the server's host and key. The popup's items are used by
 * position: 0 resets the account, 1 edits the server and 2 removes it.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.IOException;
import java.util.ArrayList;

import mobi.mivino.vega.activity.VegaMainActivity;
import mobi.mivino.vega.api.ServerInfo;
import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 4, jobs 3 and 7: a saved server's band popup, and the main screen ending the session. */
@RunWith(RobolectricTestRunner.class)
public class SavedServerTest extends StandInCase {

    /**
     * host selects the connection kind; key is what ends up saved as the server's uri.
     */
    private static ServerInfo server(String key, String name) {
        ServerInfo info = new ServerInfo();
        info.host = "static";
        info.key = key;
        info.name = name;
        return info;
    }

    /** Taps the band of row, then the popup's item. */
    private static void menu(VegaMainActivity main, int row, int item) {
        ((ListView) list(main, ViewResIds.frag_server_list)).getChildAt(row).findViewById(ViewResIds.band).performClick();
        // The band tap opens a popup whose content is a list of the row's actions.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, item, item);
        idle();
    }

    @Test public void resetsEditsAndRemovesSavedServer() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        servers.add(server("127.0.0.1:1", "One"));
        servers.add(server("127.0.0.1:2", "Two"));
        SettingsManager.getInstance().saveServers(RuntimeEnvironment.getApplication(), servers);
        // The file name joins host "static" and the first server's key.
        SharedPreferences account = RuntimeEnvironment.getApplication().getSharedPreferences("vega.static.127.0.0.1:1", 0);
        account.edit().putString("username", "user").putString("password", "secret").putBoolean("remember", true)
                .putString("last_dir", "/music").commit();
        VegaMainActivity main = Robolectric.setupActivity(VegaMainActivity.class);

        // Reset drops the stored user name, password and remember flag but keeps the last
        // directory.
        menu(main, 0, 0);
        assertFalse(account.contains("username") || account.contains("password") || account.contains("remember"));
        assertEquals("/music", account.getString("last_dir", null));

        menu(main, 0, 1);
        AlertDialog d = dialog();
        assertEquals("127.0.0.1", ((EditText) d.findViewById(ViewResIds.edit_host)).getText().toString());
        ((EditText) d.findViewById(ViewResIds.edit_port)).setText(String.valueOf(stub.port()));
        click(d, AlertDialog.BUTTON_POSITIVE);
        SharedPreferences saved = main.getSharedPreferences("vega.servers", 0);
        // After the edit the first server's uri is the stub's address and its name comes from the
        // server, while the second entry is unchanged.
        assertEquals(address(), saved.getString("0.uri", null));
        assertEquals("media", saved.getString("0.name", null));
        assertEquals("127.0.0.1:2", saved.getString("1.uri", null));

        // Removing row 1 leaves one saved server and one row.
        menu(main, 1, 2);
        assertEquals(1, saved.getInt("count", 0));
        assertEquals(1, list(main, ViewResIds.frag_server_list).getCount());
    }

    @Test public void editsServerByPin() {
        // A 12-digit key with host "remote" is treated as a PIN.
        ServerInfo info = server("000011112222", "Old");
        info.host = "remote";
        ArrayList<ServerInfo> servers = new ArrayList<>();
        servers.add(info);
        SettingsManager.getInstance().saveServers(RuntimeEnvironment.getApplication(), servers);
        VegaMainActivity main = Robolectric.setupActivity(VegaMainActivity.class);

        menu(main, 0, 1);
        AlertDialog d = dialog();
        EditText pin = d.findViewById(ViewResIds.edit_pin);
        // The PIN is shown in groups of four; with all 12 digits present the save button is
        // already enabled.
        assertEquals("0000 1111 2222", pin.getText().toString());
        assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        pin.setText(stub.pin);
        click(d, AlertDialog.BUTTON_POSITIVE);
        SharedPreferences saved = main.getSharedPreferences("vega.servers", 0);
        assertEquals(stub.pin, saved.getString("0.uri", null));
        assertEquals("media", saved.getString("0.name", null));
        assertEquals(1, saved.getInt("count", 0));
    }

    @Test public void mainScreenEndsSessionOnStart() throws Exception {
        VegaClient client = ServerLocator.connect("static", address());
        client.login(RuntimeEnvironment.getApplication(), "user", "secret", "normal", false);
        SettingsManager.getInstance().setActiveServer(client);

        VegaMainActivity main = Robolectric.setupActivity(VegaMainActivity.class);
        // Starting the main screen clears the active server and stops the music service.
        assertNull(SettingsManager.getInstance().getActiveServer());
        assertEquals(VegaMusicPlayService.class.getName(),
                shadowOf(main).getNextStoppedService().getComponent().getClassName());
        // The logout runs on its own thread; the client is not used beside it until it has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The join is bounded at 5 s so a stuck logout cannot hang the test.
            if (thread instanceof ServerCloseThread) thread.join(5000);
        }
        try {
            // The old session must be closed on the server, so browsing answers
            // "err.auth.required".
            client.browseFolder("/", "video", "name");
            fail("session still open");
        } catch (IOException e) {
            assertEquals("err.auth.required", e.getMessage());
        }
    }
}
