/*
 * Drives the server screen through failed connections and failed logins against the stub server.
 * Most tests open VegaServerActivity with a VIEW_SERVER intent and read the dialogs it shows. They
 * cover a cancel during connecting, a wrong password, an unreachable address, and an older and a
 * newer protocol version. One test calls JsonHttpClient directly to time three error responses in
 * a row. Dialog text is compared with the activity's own string resources rather than literal
 * wording.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import mobi.mivino.vega.activity.VegaServerActivity;
import mobi.mivino.vega.api.JsonHttpClient;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Issue 4, job 5: what the server screen does when logging in fails. */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest extends StandInCase {

    /**
     * setup() runs create, start and resume, so any connection work the screen starts in those
     * callbacks is already under way when the test gets the activity.
     */
    private static VegaServerActivity open(String uri) {
        Intent view = new Intent("mobi.mivino.vega.action.VIEW_SERVER").putExtra("name", "media")
                .putExtra("type", "static").putExtra("uri", uri);
        return Robolectric.buildActivity(VegaServerActivity.class, view).setup().get();
    }

    /**
     * Fills the login dialog now on top with user "user" and the given password, then presses its
     * positive button; "secret" is the password these tests use for a successful login.
     */
    private static void logIn(String password) {
        AlertDialog login = dialog();
        ((EditText) login.findViewById(ViewResIds.edit_user)).setText("user");
        ((EditText) login.findViewById(ViewResIds.edit_pass)).setText(password);
        click(login, AlertDialog.BUTTON_POSITIVE);
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test public void cancelWhileConnectingClosesScreen() {
        // Capturing AsyncTask work in a list, instead of letting it run, holds the screen in its
        // resolving step so the cancel can land there.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        VegaServerActivity server = open(address());
        // Runs only the first captured task, then one main-looper task, so the progress dialog is
        // showing while later steps stay queued.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).runOneTask();
        AlertDialog progress = dialog();
        assertEquals(server.getString(StringIds.msg_resolving), message(progress));
        // Cancelling the progress dialog must finish the screen, not just dismiss the dialog.
        progress.cancel();
        idle();
        assertTrue(server.isFinishing());
    }

    @Test public void wrongPasswordOffersRetryAndBackDisconnects() {
        VegaServerActivity server = open(address());
        logIn("wrong");
        AlertDialog failed = dialog();
        assertEquals(server.getString(StringIds.msg_login_failed), message(failed));
        assertEquals(server.getString(StringIds.btn_disconnect), failed.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Retry brings the login dialog back with the user name from the failed attempt still
        // filled in.
        click(failed, AlertDialog.BUTTON_POSITIVE);
        assertEquals("user", ((EditText) dialog().findViewById(ViewResIds.edit_user)).getText().toString());
        logIn("wrong");
        assertFalse(server.isFinishing());
        // After a second failure, pressing back on the failure dialog disconnects, so the screen
        // finishes.
        dialog().onBackPressed();
        idle();
        assertTrue(server.isFinishing());
    }

    /**
     * Error statuses fail each call and leave the connections free, so the third call does not wait
     * out the 15 s connection timeout for one (the pool holds two).
     */
    @Test public void errorStatusesLeaveConnectionsFree() throws Exception {
        // The path "/media/" is the share the other tests open under the name "media".
        JsonHttpClient http = new JsonHttpClient("127.0.0.1", stub.port(), "/media/");
        long start = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            try {
                // Each call for "gone" must throw with status 404; fail() catches a call that
                // returns normally.
                http.request("gone", new JSONObject(), false, false);
                fail();
            } catch (HttpResponseException e) {
                assertEquals(404, e.getStatusCode());
            }
        }
        // Ten seconds is well under the 15 s connection timeout, so a third call left waiting for
        // a free pooled connection would fail here.
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    @Test public void unreachableServerClosesScreen() {
        // Nothing listens on loopback port 1, so connecting fails and the screen shows its
        // unreachable message.
        VegaServerActivity server = open("127.0.0.1:1");
        AlertDialog error = dialog();
        assertEquals(server.getString(StringIds.msg_server_unreachable), message(error));
        click(error, AlertDialog.BUTTON_POSITIVE);
        assertTrue(server.isFinishing());
    }

    @Test public void olderServerContinuesAndIsNotAskedAgain() {
        // With the stub reporting version 34 the screen warns but offers Continue; with 36 it
        // refuses outright.
        stub.protocolVersion = 34;
        VegaServerActivity server = open(address());
        AlertDialog old = dialog();
        assertEquals(server.getString(StringIds.title_incompatible), shadowOf(old).getTitle().toString());
        assertEquals(server.getString(StringIds.btn_continue), old.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        click(old, AlertDialog.BUTTON_POSITIVE);
        logIn("secret");
        assertTrue(list(server, ViewResIds.frag_summary_list).getCount() > 0);
        // Finishing the screen and closing the active server end this session, so the second open
        // goes straight to the login dialog without the version warning.
        server.finish();
        SettingsManager.getInstance().closeActiveServer();
        VegaServerActivity again = open(address());
        logIn("secret");
        assertTrue(list(again, ViewResIds.frag_summary_list).getCount() > 0);
    }

    @Test public void newerServerIsRefused() {
        stub.protocolVersion = 36;
        VegaServerActivity server = open(address());
        assertEquals(server.getString(StringIds.msg_server_too_new), message(dialog()));
    }
}
