package mobi.mivino.vega.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import mediastub.MediaStub;
import mediastub.SampleMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own VegaClient against the stand-in media server (stubs/java/mediastub). */
@RunWith(RobolectricTestRunner.class)
public class StandInClientTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File media;
    MediaStub stub;

    @Before public void startStandIn() throws Exception {
        media = tmp.newFolder("media");
        SampleMedia.write(media);
        stub = new MediaStub(media, "user", "secret");
        stub.start(0);
    }

    @After public void stopStandIn() {
        stub.stop();
    }

    @Test public void connectsLogsInBrowsesAndPlays() throws Exception {
        VegaClient client = ServerLocator.connect("static", "127.0.0.1:" + stub.port());
        client.connect(false);
        assertEquals("media", client.getServerName());
        client.login(RuntimeEnvironment.getApplication(), "user", "secret", "normal", false);

        ArrayList<BrowseItem> top = client.browseWithSamples("/", "media", null, 2);
        assertEquals(3, top.size());
        assertEquals("video-folder", top.get(0).type);
        assertEquals(2, top.get(0).size);
        assertEquals(2, top.get(0).samples.length);
        assertEquals("audio-folder", top.get(1).type);
        ArrayList<BrowseItem> music = client.browseFolder("/music", "audio", "name");
        assertEquals("/music/a440.wav", music.get(0).path);
        assertEquals(1.0, client.getMediaInfo(music.get(0).path, 0, "list").duration, 0.01);

        ArrayList<BrowseItem> videos = client.browseFolder("/videos", "video", "name");
        assertEquals("clip one.mp4", videos.get(0).name);
        MediaInfo info = client.getMediaInfo(videos.get(0).path, 0, "list");
        assertEquals(64, info.video.width);
        assertEquals(2.0, info.duration, 0.01);
        assertNotNull(info.image);

        PlayInfo play = client.play(videos.get(0).path, 0, null, null, 256, "http", null,
                true, false, false, false, false, false, false);
        assertEquals(2, play.episodes.length);
        HttpURLConnection get = (HttpURLConnection) new URL(play.url).openConnection();
        get.setRequestProperty("Range", "bytes=4-11");
        assertEquals(206, get.getResponseCode());
        try (InputStream in = get.getInputStream()) {
            byte[] file = Files.readAllBytes(new File(media, "videos/clip one.mp4").toPath());
            assertArrayEquals(Arrays.copyOfRange(file, 4, 12), in.readAllBytes());
        }
        assertNotNull(client.seekFrame(videos.get(0).path, 1.0, false).image);
        client.closeVideo(videos.get(0).path, 50, false);
        assertEquals(50, ((BrowseItem) client.browseRecent("video", 20).get(0)).extra.progress, 0.01);
        assertEquals(40, client.playImage("/pictures/red.png", null, 1.0).width);
        client.logout();
    }

    @Test public void wrongPasswordEndsInErrAuth() throws Exception {
        System.setProperty("vega.locator", "127.0.0.1:" + stub.port());
        VegaClient client = ServerLocator.connect("remote", stub.pin);
        try {
            client.login(RuntimeEnvironment.getApplication(), "user", "wrong", "normal", false);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("err.auth"));
        }
    }
}
