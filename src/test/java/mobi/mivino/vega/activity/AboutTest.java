/*
 * Tests the About screen. It checks the listed rows and where each one leads, the feedback dialog
 * that produces a mail intent, and the demo row, which logs into a local MediaStub server. It also
 * checks how the shown version is formatted. Taps go through tap(), which drains the main looper
 * and returns the screen the tap started. These tests do not extend the shared test base, so they
 * keep their own helpers and a temporary folder.
 */
package mobi.mivino.vega.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;

import mediastub.MediaStub;
import mediastub.SampleMedia;

import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.ViewResIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Issue 9, jobs 2-4: ABOUT, the feedback dialog and the demo server. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the screen with its public ABOUT action, so the intent filter is used rather than the
     * class name.
     */
    static VegaAboutActivity open() {
        return Robolectric.buildActivity(VegaAboutActivity.class,
                new Intent("mobi.mivino.vega.action.ABOUT")).setup().get();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps row pos; returns the screen it starts, if any. */
    static Intent tap(VegaAboutActivity about, int pos) {
        ListView list = about.findViewById(ViewResIds.list);
        // A real row view is passed so that click handlers that read the clicked view receive one.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test public void showsNameVersionAndRowsThatOpenTheirTargets() {
        VegaAboutActivity about = open();
        assertEquals("Vega", text(about.getWindow().getDecorView(), ViewResIds.about_name));
        assertEquals("1.0", text(about.getWindow().getDecorView(), ViewResIds.about_verison));
        ListView list = about.findViewById(ViewResIds.list);
        // the full version lists no upgrade row
        int[] titles = {StringIds.about_item_faq, StringIds.about_item_feedback, StringIds.menu_try_demo,
                StringIds.about_item_home, StringIds.about_item_msg_1, StringIds.about_item_msg_2};
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(about.getString(titles[i]), text(list.getAdapter().getView(i, null, list), ViewResIds.text_title));
        }
        // Row 5 is the second message row, which is plain text and does not respond to taps.
        assertFalse(list.getAdapter().isEnabled(5));

        Intent help = tap(about, 0);
        assertEquals("mobi.mivino.vega.action.HELP", help.getAction());
        // The HELP action has to resolve to the help activity through the manifest.
        assertEquals(VegaHelpActivity.class.getName(), about.getPackageManager().resolveActivity(help, 0).activityInfo.name);
        Intent home = tap(about, 3);
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals("https://example.com/vega", home.getDataString());
        // The first message row opens a dialog fragment tagged "message" instead of starting an
        // activity.
        tap(about, 4);
        assertNotNull(about.getSupportFragmentManager().findFragmentByTag("message"));
    }

    @Test public void feedbackSendsTypedTextToTheAddress() {
        VegaAboutActivity about = open();
        tap(about, 1);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) about.getSupportFragmentManager()
                .findFragmentByTag("feedback")).getDialog();
        View send = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText edit = dialog.findViewById(ViewResIds.edit_feedback);
        // Send stays disabled while the text is empty and is enabled again on each change of the
        // text.
        assertFalse(send.isEnabled());
        edit.setText("Plays well");
        assertTrue(send.isEnabled());
        edit.setText("");
        assertFalse(send.isEnabled());
        edit.setText("Plays well");
        send.performClick();
        idle();

        // The mail goes out through a chooser. The send intent inside it carries the address from
        // resources and the typed text.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {about.getString(StringIds.mail_feedback_address)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Plays well", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** raw/demo_server names a static server on 127.0.0.1:8080, user demo: the stand-in there. */
    @Test public void demoRowLogsIntoTheStandIn() throws Exception {
        File media = tmp.newFolder("media");
        SampleMedia.write(media);
        MediaStub stub = new MediaStub(media, "demo", "demo");
        stub.start(8080);
        // AsyncTasks then run inline, so the login started by the server screen has finished by
        // the time the main looper has been drained.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Intent demo = tap(open(), 2);
            assertEquals("mobi.mivino.vega.action.VIEW_SERVER", demo.getAction());
            assertEquals("static", demo.getStringExtra("type"));
            assertEquals("127.0.0.1:8080", demo.getStringExtra("uri"));
            assertEquals("Demo server", demo.getStringExtra("name"));
            assertEquals("demo", demo.getStringExtra("user"));
            assertEquals("demo", demo.getStringExtra("pass"));
            Robolectric.buildActivity(VegaServerActivity.class, demo).setup();
            idle();
            assertNotNull(SettingsManager.getInstance().getActiveServer());
        } finally {
            // The session is closed and the port freed even when an assertion fails, so later
            // tests start with no active server.
            SettingsManager.getInstance().closeActiveServer();
            stub.stop();
        }
    }

    /** AppVersion: a part above 100 is a beta of the next version. */
    @Test public void betaVersionIsShownAsSuch() {
        // In 3.4.105 the last part, 105, is above 100, so the version is shown as the next minor
        // version, 3.5, and beta 105 - 100 = 5.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("mobi.mivino.vega").versionName = "3.4.105";
        assertEquals("3.5 beta5", text(open().getWindow().getDecorView(), ViewResIds.about_verison));
    }
}
