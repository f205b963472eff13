/*
 * Adds a server from the main screen by address or by PIN, checking how the create screen's dialog
 * cleans up its input and what the main screen saves once it gets the result. The create screen is
 * built from the intent the main screen started for a result, and its result intent is handed back
 * to the main screen by hand. A third test returns an unreachable address and checks that the main
 * screen offers to save it anyway.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.SpannableString;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import mobi.mivino.vega.activity.VegaMainActivity;
import mobi.mivino.vega.activity.VegaServerCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Issue 4, jobs 1 and 2: a new server added from the main screen by address or by PIN. */
@RunWith(RobolectricTestRunner.class)
public class ServerAddTest extends StandInCase {
    /**
     * Set by openCreate and read by returnResult, so returnResult must follow openCreate in the
     * same test.
     */
    private VegaMainActivity main;
    private VegaServerCreateActivity create;
    private IntentForResult started;

    /** Main screen "New server", then the create screen's action at pos: returns its dialog. */
    private AlertDialog openCreate(int pos) {
        main = Robolectric.setupActivity(VegaMainActivity.class);
        // Action 0 of the main screen is New server, which starts CREATE_SERVER for a result.
        tap(main, ViewResIds.frag_action_list, 0);
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("mobi.mivino.vega.action.CREATE_SERVER", started.intent.getAction());
        create = Robolectric.buildActivity(VegaServerCreateActivity.class, started.intent).setup().get();
        // On the create screen, position 0 is the PIN dialog and 1 the address dialog.
        tap(create, ViewResIds.frag_action_list, pos);
        return dialog();
    }

    /** Hands the create screen's result to the main screen; returns the saved server's uri. */
    private String returnResult(String type) {
        Intent result = shadowOf(create).getResultIntent();
        assertEquals(type, result.getStringExtra("type"));
        // The result goes back under the request code of the original start, as when the create
        // screen finishes.
        shadowOf(main).callOnActivityResult(started.requestCode, Activity.RESULT_OK, result);
        idle();
        // The new row takes the name the server reports, "media".
        assertEquals("media", rowText(list(main, ViewResIds.frag_server_list), 0, ViewResIds.text_title));
        return main.getSharedPreferences("vega.servers", 0).getString("0.uri", null);
    }

    @Test public void addsServerByAddress() {
        AlertDialog d = openCreate(1);
        EditText host = d.findViewById(ViewResIds.edit_host);
        // With the trailing slash and space, and no port yet, the dialog cannot be confirmed.
        host.setText("127.0.0.1/ ");
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) d.findViewById(ViewResIds.edit_port)).setText(String.valueOf(stub.port()));
        // Once the port is set, the host field holds the bare address.
        assertEquals("127.0.0.1", host.getText().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(address(), returnResult("static"));
    }

    @Test public void addsServerByPin() {
        AlertDialog d = openCreate(0);
        EditText pin = d.findViewById(ViewResIds.edit_pin);
        // Eleven digits are one short of a full PIN, so the button stays disabled.
        pin.setText(stub.pin.substring(0, 11));
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // The dash and the extra thirteenth digit are dropped, leaving the 12 digits grouped
        // 4-4-4.
        pin.setText(stub.pin.substring(0, 6) + "-" + stub.pin.substring(6) + "9");
        assertEquals(stub.pin.substring(0, 4) + " " + stub.pin.substring(4, 8) + " " + stub.pin.substring(8),
                pin.getText().toString());
        // A digit composed by the keyboard into the full field adds nothing.
        SpannableString typed = new SpannableString("5");
        BaseInputConnection.setComposingSpans(typed);
        pin.getText().append(typed);
        // 14 characters are the 12 digits and two spaces, so the composed digit was not added.
        assertEquals(14, pin.length());
        click(d, AlertDialog.BUTTON_POSITIVE);
        // The saved uri is the bare PIN without spaces.
        assertEquals(stub.pin, returnResult("remote"));
    }

    @Test public void keepsUntestedServerOnSave() {
        main = Robolectric.setupActivity(VegaMainActivity.class);
        Intent result = new Intent().putExtra("type", "static").putExtra("uri", "127.0.0.1:1");
        // Nothing listens on port 1, so the main screen's test of the new server fails.
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, result);
        idle();
        AlertDialog d = dialog();
        assertEquals(main.getString(StringIds.msg_server_test_failed), shadowOf(d).getMessage().toString());
        assertEquals(main.getString(StringIds.btn_save_server), d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        click(d, AlertDialog.BUTTON_POSITIVE);

        // Saving keeps the untested server under the address as given.
        assertEquals("127.0.0.1:1", main.getSharedPreferences("vega.servers", 0).getString("0.uri", null));
        // With no name from the server, the row shows the static-server hint as its title.
        assertEquals(main.getString(StringIds.hint_static_server),
                rowText(list(main, ViewResIds.frag_server_list), 0, ViewResIds.text_title));
    }
}
