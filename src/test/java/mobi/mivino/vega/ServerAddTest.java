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
    private Intent started;

    /** Main screen "New server" -> create screen action at pos -> its dialog; returns the main screen. */
    private AlertDialog openCreate(VegaMainActivity[] main, VegaServerCreateActivity[] create, int pos) {
        main[0] = Robolectric.setupActivity(VegaMainActivity.class);
        tap(main[0], ViewResIds.frag_action_list, 0);
        started = shadowOf(main[0]).getNextStartedActivityForResult().intent;
        assertEquals("mobi.mivino.vega.action.CREATE_SERVER", started.getAction());
        create[0] = Robolectric.buildActivity(VegaServerCreateActivity.class, started).setup().get();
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
        shadowOf(main[0]).receiveResult(started, Activity.RESULT_OK, result);
        idle();

        SharedPreferences saved = main[0].getSharedPreferences("vega.servers", 0);
        assertEquals(address(), saved.getString("0.uri", null));
        assertEquals("media", rowText(list(main[0], ViewResIds.frag_server_list), 0, ViewResIds.text_title));
    }
}
