/*
 * Runs the "New server" screen against a MediaStub server on a free loopback port and an
 * SsdpResponder that answers for it, with DiscoveryManager's search address set by system property
 * to the responder. The test waits for the found row, taps it and checks the result intent. It
 * then hands that intent to VegaMainActivity as an activity result so it is saved, and connects
 * and logs in with the saved ServerInfo. Setup and teardown both clear the property and the saved
 * server list, so no test sees another's servers.
 */
package mobi.mivino.vega.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import mediastub.MediaStub;
import mediastub.SampleMedia;
import mediastub.SsdpResponder;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.api.DiscoveryManager;
import mobi.mivino.vega.api.ServerInfo;
import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * "New server" finds the stand-in server (stubs/java/mediastub) over SSDP on 127.0.0.1, lists it
 * by name, and a tap returns it as a "local" server that then logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerDiscoveryTest {
    /**
     * Gives each test a fresh media folder and deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MediaStub stub;
    SsdpResponder ssdp;
    ActivityController<VegaServerCreateActivity> controller;

    @Before public void startStandIn() throws Exception {
        File media = tmp.newFolder("media");
        SampleMedia.write(media);
        stub = new MediaStub(media, "user", "secret");
        // Port 0 picks a free port; the port actually bound is the one the responder then
        // advertises.
        int port = stub.start(0);
        // The advertised name is the folder's name, "media". The uuid is the name-based UUID of
        // the stub's pin in UTF-8, which the test recomputes later to check the returned uri.
        ssdp = SsdpResponder.start("127.0.0.1", 0, media.getName(), "127.0.0.1", port,
                "uuid:" + UUID.nameUUIDFromBytes(stub.pin.getBytes(StandardCharsets.UTF_8)));
        // The responder also binds port 0, so the search address is built from its real port.
        System.setProperty(DiscoveryManager.SEARCH_ADDRESS_PROPERTY, "127.0.0.1:" + ssdp.getPort());
        // The found list outlives the screen in SettingsManager (a static that Robolectric keeps between tests).
        SettingsManager.getInstance().removeValue("registry.server.list");
    }

    @After public void stopStandIn() {
        // controller is null if the test failed before building the activity; the activity is torn
        // down before the sockets close.
        if (controller != null) controller.pause().stop().destroy();
        ssdp.close();
        stub.stop();
        System.clearProperty(DiscoveryManager.SEARCH_ADDRESS_PROPERTY);
        SettingsManager.getInstance().removeValue("registry.server.list");
    }

    @Test public void listsTheStandInAndATapAddsItAsLocalServer() throws Exception {
        controller = Robolectric.buildActivity(VegaServerCreateActivity.class).setup();
        VegaServerCreateActivity activity = controller.get();
        // The <fragment> tag's id is given to the fragment's view, the list.
        ListView list = (ListView) activity.findViewById(ViewResIds.frag_server_list);
        // Discovery answers on another thread, so each round sleeps real time and then advances
        // the main looper. There are at most 200 rounds of 50 ms, about 10 seconds, and the loop
        // stops as soon as a row appears.
        for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Exactly one row is expected because the saved list was cleared in setup.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("media", ((TextView) row.findViewById(ViewResIds.text_title)).getText().toString());
        assertEquals("Found on this network, tap to add (127.0.0.1)",
                ((TextView) row.findViewById(ViewResIds.text_description)).getText().toString());

        // The tap finishes the screen with RESULT_OK, and the intent carries type "local", the
        // name and the uuid as uri.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("local", result.getStringExtra("type"));
        assertEquals("media", result.getStringExtra("name"));
        assertEquals("uuid:" + UUID.nameUUIDFromBytes(stub.pin.getBytes(StandardCharsets.UTF_8)), result.getStringExtra("uri"));

        // The main screen, which started "New server" for its result, saves it; then it is opened.
        VegaMainActivity main = Robolectric.setupActivity(VegaMainActivity.class);
        main.startCreateServer();
        // Delivers the result for the intent startCreateServer just started, as if "New server"
        // had returned it; the idle that follows lets the save run.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        ServerInfo info = (ServerInfo) SettingsManager.getInstance().loadServers(main).get(0);
        assertEquals("local", info.host);
        // The saved port must equal the stub's bound port, the one SSDP advertised.
        assertEquals(stub.port(), info.localPort);
        // Connects with the saved info and logs in with the credentials the stub was built with.
        VegaClient client = ServerLocator.connectTo(activity, info, false);
        client.connect(false);
        assertEquals("media", client.getServerName());
        client.login(activity, "user", "secret", "normal", false);
        client.logout();
    }
}
