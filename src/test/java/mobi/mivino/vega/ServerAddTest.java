package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
    private IntentForResult started;

    /** Main screen "New server" -> create screen action at pos -> its dialog; returns the main screen. */
    private AlertDialog openCreate(VegaMainActivity[] main, VegaServerCreateActivity[] create, int pos) {
        main[0] = Robolectric.setupActivity(VegaMainActivity.class);
        tap(main[0], ViewResIds.frag_action_list, 0);
        started = shadowOf(main[0]).getNextStartedActivityForResult();
        assertEquals("mobi.mivino.vega.action.CREATE_SERVER", started.intent.getAction());
        create[0] = Robolectric.buildActivity(VegaServerCreateActivity.class, started.intent).setup().get();
        tap(create[0], ViewResIds.frag_action_list, pos);
        return dialog();
    }

    @Test public void addsServerByAddress() {
        VegaMainActivity[] main = new VegaMainActivity[1];
        VegaServerCreateActivity[] create = new VegaServerCreateActivity[1];
        AlertDialog d = openCreate(main, create, 1);
        EditText host = d.findViewById(ViewResIds.edit_host);
        host.setText("127.0.0.1/ ");
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) d.findViewById(ViewResIds.edit_port)).setText(String.valueOf(stub.port()));
        assertEquals("127.0.0.1", host.getText().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);

        Intent result = shadowOf(create[0]).getResultIntent();
        assertEquals("static", result.getStringExtra("type"));
        shadowOf(main[0]).callOnActivityResult(started.requestCode, Activity.RESULT_OK, result);
        idle();

        SharedPreferences saved = main[0].getSharedPreferences("vega.servers", 0);
        assertEquals(address(), saved.getString("0.uri", null));
        assertEquals("media", rowText(list(main[0], ViewResIds.frag_server_list), 0, ViewResIds.text_title));
    }

    @Test public void addsServerByPin() {
        VegaMainActivity[] main = new VegaMainActivity[1];
        VegaServerCreateActivity[] create = new VegaServerCreateActivity[1];
        AlertDialog d = openCreate(main, create, 0);
        EditText pin = d.findViewById(ViewResIds.edit_pin);
        pin.setText(stub.pin.substring(0, 11));
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        pin.setText(stub.pin.substring(0, 6) + "-" + stub.pin.substring(6) + "9");
        assertEquals(stub.pin.substring(0, 4) + " " + stub.pin.substring(4, 8) + " " + stub.pin.substring(8),
                pin.getText().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);

        Intent result = shadowOf(create[0]).getResultIntent();
        assertEquals("remote", result.getStringExtra("type"));
        shadowOf(main[0]).callOnActivityResult(started.requestCode, Activity.RESULT_OK, result);
        idle();

        assertEquals(stub.pin, main[0].getSharedPreferences("vega.servers", 0).getString("0.uri", null));
        assertEquals("media", rowText(list(main[0], ViewResIds.frag_server_list), 0, ViewResIds.text_title));
    }

    @Test public void keepsUntestedServerOnSave() {
        VegaMainActivity main = Robolectric.setupActivity(VegaMainActivity.class);
        Intent result = new Intent().putExtra("type", "static").putExtra("uri", "127.0.0.1:1");
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, result);
        idle();
        AlertDialog d = dialog();
        assertEquals(main.getString(StringIds.msg_server_test_failed), shadowOf(d).getMessage().toString());
        assertEquals(main.getString(StringIds.btn_save_server), d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        click(d, AlertDialog.BUTTON_POSITIVE);

        assertEquals("127.0.0.1:1", main.getSharedPreferences("vega.servers", 0).getString("0.uri", null));
        assertEquals(main.getString(StringIds.hint_static_server),
                rowText(list(main, ViewResIds.frag_server_list), 0, ViewResIds.text_title));
    }
}
