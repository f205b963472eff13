package mobi.mivino.vega;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import mobi.mivino.vega.activity.VegaImageListActivity;
import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest extends StandInCase {

    @Before public void logIn() throws Exception {
        File media = new File(tmp.getRoot(), "media"), pics = new File(media, "pics"), more = new File(pics, "more");
        more.mkdirs();
        Files.copy(new File(media, "red.png").toPath(), new File(pics, "red.png").toPath());
        Files.copy(new File(media, "blue.jpg").toPath(), new File(pics, "blue.jpg").toPath());
        Files.copy(new File(media, "red.png").toPath(), new File(more, "green.png").toPath());
        VegaClient client = ServerLocator.connect("static", address());
        client.connect(false);
        client.login(RuntimeEnvironment.getApplication(), "user", "secret", "normal", false);
        SettingsManager.getInstance().setActiveServer(client);
    }

    @Test public void browses() {
        VegaImageListActivity list = Robolectric.buildActivity(VegaImageListActivity.class,
                new Intent("mobi.mivino.vega.action.LIST_IMAGE").putExtra("path", "/pics")).setup().visible().get();
        idle();
        GridView grid = list.findViewById(ViewResIds.list);
        System.out.println("count " + grid.getAdapter().getCount() + " cols " + grid.getNumColumns() + " w " + grid.getWidth());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View v = grid.getAdapter().getView(i, null, grid);
            TextView t = v.findViewById(ViewResIds.text_title);
            System.out.println(i + " " + (t == null ? "-" : t.getText()) + " " + ((android.widget.ImageView) v.findViewById(ViewResIds.image)).getDrawable());
        }
        System.out.println("title " + list.getSupportActionBar().getTitle());
    }
}
