/*
 * Starts the launcher activity with a MAIN/LAUNCHER intent, as the system launcher would, and
 * checks its welcome panel and action grid. Each of the four grid items must start an intent whose
 * action some declared activity in the app resolves.
 */
package mobi.mivino.vega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import mobi.mivino.vega.activity.VegaMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher screen, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static VegaMainActivity launch() {
        // setClassName pins the intent to this package's activity, matching how the launcher
        // addresses it.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("mobi.mivino.vega", VegaMainActivity.class.getName());
        return Robolectric.buildActivity(VegaMainActivity.class, intent).setup().get();
    }

    @Test
    public void welcomePanelOffersFourActionsThatStartTheirScreens() {
        VegaMainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(ViewResIds.welcome).getVisibility());
        GridView grid = (GridView) activity.findViewById(ViewResIds.frag_action_list);
        assertEquals(4, grid.getAdapter().getCount());
        String[] actions = {"CREATE_SERVER", "HELP", "ABOUT", "PREFERENCES"};
        for (int i = 0; i < actions.length; i++) {
            // Clicking a freshly built item view fires the grid's listener for position i;
            // getNextStartedActivity then removes that intent, so each loop pass sees only its own
            // start.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("mobi.mivino.vega.action." + actions[i], started.getAction());
            // A non-null resolveActivity proves the manifest declares a handler for the action.
            assertTrue(activity.getPackageManager().resolveActivity(started, 0) != null);
        }
    }
}
