package mobi.mivino.vega;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import mediastub.MediaStub;
import mediastub.SampleMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the screen tests: the stand-in media server (stubs/java/mediastub) on a free port of
 * 127.0.0.1 (and as the PIN locator), user "user", password "secret"; AsyncTasks run at once, and
 * the main looper is run after each user step.
 */
public abstract class StandInCase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected MediaStub stub;

    @Before public void startStandIn() throws Exception {
        File media = tmp.newFolder("media");
        SampleMedia.write(media);
        stub = new MediaStub(media, "user", "secret");
        stub.start(0);
        System.setProperty("vega.locator", address());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After public void stopStandIn() {
        SettingsManager.getInstance().closeActiveServer();
        stub.stop();
    }

    protected String address() {
        return "127.0.0.1:" + stub.port();
    }

    /** The activity's options-menu item with this title. */
    protected static MenuItem menuItem(Activity activity, int title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) return menu.getItem(i);
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last (a ProgressDialog is an AlertDialog too). */
    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    /** Taps row pos of the list (or grid) with id list in the fragment with id frag. */
    protected static void tap(FragmentActivity activity, int frag, int pos) {
        AdapterView list = list(activity, frag);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    /** Detaches and attaches the fragment with id frag: its view is rebuilt without a new onCreate, as from the back stack. */
    protected static void rebuildView(FragmentActivity activity, int frag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(frag);
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        idle();
    }

    /** The list (or grid) with id list in the fragment with id frag (a layout's fragment takes the tag's id). */
    protected static AdapterView list(FragmentActivity activity, int frag) {
        View view = activity.getSupportFragmentManager().findFragmentById(frag).getView();
        return (AdapterView) (view instanceof AdapterView ? view : view.findViewById(ViewResIds.list));
    }

    /** The text of the view with id text in row pos of the list. */
    protected static String rowText(AdapterView list, int pos, int text) {
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(text)).getText().toString();
    }
}
