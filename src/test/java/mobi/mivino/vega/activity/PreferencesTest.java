package mobi.mivino.vega.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.mivino.vega.AttrResIds;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9, job 1: PREFERENCES, its sections, values and the restart they ask for. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The header list, as PREFERENCES opens it. */
    static VegaPrefsActivity open() {
        Intent intent = new Intent("mobi.mivino.vega.action.PREFERENCES").setPackage("mobi.mivino.vega");
        intent.setComponent(null);
        VegaPrefsActivity prefs = Robolectric.buildActivity(VegaPrefsActivity.class, intent).setup().get();
        idle();
        return prefs;
    }

    /** Taps header pos; returns the section it shows. */
    static PreferenceScreen section(VegaPrefsActivity prefs, int pos) {
        ListView list = prefs.getListView();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
        System.out.println("started=" + shadowOf(prefs).getNextStartedActivity() + " frags=" + prefs.getFragmentManager().getFragments() + " hasHeaders=" + prefs.hasHeaders());
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().getFragments().get(0);
        return fragment.getPreferenceScreen();
    }

    @Test public void headersOpenSections() {
        VegaPrefsActivity prefs = open();
        ListView list = prefs.getListView();
        assertEquals(5, list.getAdapter().getCount());
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            PreferenceScreen screen = section(prefs, i);
            for (int j = 0; j < screen.getPreferenceCount(); j++) {
                Preference p = screen.getPreference(j);
                keys.add(p.getKey() + ":" + p.getClass().getSimpleName() + "=" + p.getSummary());
            }
        }
        System.out.println(keys);
        org.robolectric.android.controller.ActivityController<VegaPrefsActivity> c = Robolectric.buildActivity(VegaPrefsActivity.class, new Intent("mobi.mivino.vega.action.PREFERENCES")).setup();
        section(c.get(), 3);
        c.recreate();
        idle();
        System.out.println("recreated frags=" + c.get().getFragmentManager().getFragments() + " hasHeaders=" + c.get().hasHeaders());
        VegaPrefsActivity single = Robolectric.buildActivity(VegaPrefsActivity.class, new Intent("mobi.mivino.vega.action.PREFERENCES").putExtra(VegaPrefsActivity.EXTRA_NO_HEADERS, true)).setup().get();
        PreferenceScreen ss = single.getPreferenceScreen();
        for (int j = 0; j < ss.getPreferenceCount(); j++) System.out.println(ss.getPreference(j).getKey() + " " + ss.getPreference(j).getTitle());
    }
}
