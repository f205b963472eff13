package mobi.mivino.vega;

import android.content.Intent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the video screen tests: a folder "/shows" on the stand-in (ep1.mp4, 40 s made here, so
 * that a resume point is more than 5 s from either end; ep2.mp4, a copy of a 3 s sample clip;
 * and a sub-folder "extra" with one more clip), and a session logged in with the client's own
 * code, as LoginTask leaves it.
 */
public abstract class VideoCase extends StandInCase {
    protected VegaClient client;

    @Before public void logIn() throws Exception {
        File media = new File(tmp.getRoot(), "media"), shows = new File(media, "shows");
        new File(shows, "extra").mkdirs();
        AWTSequenceEncoder ep1 = AWTSequenceEncoder.createSequenceEncoder(new File(shows, "ep1.mp4"), 1);
        for (int i = 0; i < 40; i++) ep1.encodeImage(new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR));
        ep1.finish();
        Files.copy(new File(media, "videos/clip two.mp4").toPath(), new File(shows, "ep2.mp4").toPath());
        Files.copy(new File(media, "videos/clip one.mp4").toPath(), new File(shows, "extra/bonus.mp4").toPath());
        client = ServerLocator.connect("static", address());
        client.connect(false);
        client.login(RuntimeEnvironment.getApplication(), "user", "secret", "normal", false);
        SettingsManager.getInstance().setActiveServer(client);
    }

    protected static Intent intent(String action, String path) {
        return new Intent("mobi.mivino.vega.action." + action).putExtra("path", path);
    }
}
