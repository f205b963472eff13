/*
 * Tests the preferences screen in two layouts: headers that each open a PrefsFragment section, and
 * a single screen when EXTRA_NO_HEADERS is set. Helpers tap a header and return its fragment, tap
 * a preference and then an entry of its dialog, and gather keyed preferences into a map. The tests
 * check that the shown keys match expected() and that shown and stored values agree. They also
 * check that a change needing a restart asks for one, with yes starting MAIN with CLEAR_TOP, and
 * that a list choice is saved, summarized and kept across recreate.
 */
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
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.StyleIds;
import mobi.mivino.vega.media.MediaPlayerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9, job 1: PREFERENCES, its sections, values and the restart they ask for. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    static void idle() {
        // Clicks post fragment transactions and dialogs, so every tap is followed by running the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<VegaPrefsActivity> open(Intent intent) {
        // setAction changes and returns the caller's intent, so extras the caller put on it are
        // kept.
        return Robolectric.buildActivity(VegaPrefsActivity.class,
                intent.setAction("mobi.mivino.vega.action.PREFERENCES")).setup();
    }

    /** Taps header pos of the list; returns the section the tap shows. */
    static PreferenceFragment section(VegaPrefsActivity prefs, int pos) {
        ListView list = prefs.getListView();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
        // Takes the first fragment the manager lists as the section just shown.
        return (PreferenceFragment) prefs.getFragmentManager().getFragments().get(0);
    }

    /** Taps the preference key in the section's list, then (for a list) entry pos of its dialog. */
    static void pick(PreferenceFragment section, String key, int pos) {
        ListView list = section.getView().findViewById(android.R.id.list);
        // Scans every row and clicks each one whose key matches; a key not present clicks nothing.
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
        // pos -1 is used for checkboxes, which toggle without a choice dialog. Any pos >= 0 clicks
        // that entry in the latest dialog.
        if (pos >= 0) {
            ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            entries.performItemClick(entries.getAdapter().getView(pos, null, entries), pos, pos);
            idle();
        }
    }

    static void collect(PreferenceGroup group, Map<String, Preference> into) {
        // Reads only the group's direct children and skips preferences without a key; a repeated
        // key keeps the later one.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p.getKey() != null) into.put(p.getKey(), p);
        }
    }

    /** Every key the code reads, with the value it reads on a fresh install (defaults and SettingsManager's migration). */
    static Map<String, Object> expected() {
        // Fresh-install values: eleven booleans are false, two are true, and the rest are list
        // strings.
        Map<String, Object> m = new HashMap<>();
        for (String k : new String[] {"enhance_privacy", "full_file_name", "free_rotation", "seek_pause", "soft_codec",
                "soft_video_accel", "soft_audio_accel", "local_rtsp", "fast_decoding", "video_crf", "audio_vbr"}) {
            m.put(k, false);
        }
        m.put("uniform_subtitle", true);
        m.put("square_pixel", true);
        m.put("theme", "*");
        m.put("auto_next_video", "episode");
        m.put("lang_audio", "*");
        m.put("lang_subtitle", "*");
        m.put("bandwidth_mobile", "512");
        m.put("bandwidth_remote_wifi", "512");
        // The local Wi-Fi default is the smaller of 1536 and the buffer size. A bufferSize of 1024
        // gives "1024", and 4096 gives "1536".
        m.put("bandwidth_local_wifi", String.valueOf(Math.min(1536, MediaPlayerBase.bufferSize)));
        return m;
    }

    @Test public void sectionsAndSingleScreenShowEveryKeyAsTheCodeReadsIt() {
        VegaPrefsActivity prefs = open(new Intent()).get();
        String[] refs = {"prefs_ui", "prefs_language", "prefs_bandwidth", "prefs_codec", "prefs_about"};
        // One header per section reference, five in all.
        assertEquals(refs.length, prefs.getListView().getAdapter().getCount());
        Map<String, Preference> shown = new HashMap<>();
        for (int i = 0; i < refs.length; i++) {
            Header header = (Header) prefs.getListView().getAdapter().getItem(i);
            assertEquals(VegaPrefsActivity.PrefsFragment.class.getName(), header.fragment);
            assertEquals(refs[i], header.fragmentArguments.getString("ref"));
            // Keys from all five sections go into one map, so the key set is compared across the
            // whole screen.
            collect(section(prefs, i).getPreferenceScreen(), shown);
        }
        Map<String, ?> stored = SettingsManager.getMainPreferences(prefs).getAll();
        Map<String, Object> expected = expected();
        assertEquals(expected.keySet(), shown.keySet());
        for (Map.Entry<String, Object> e : expected.entrySet()) {
            Preference p = shown.get(e.getKey());
            // A ListPreference yields its string value and anything else is cast to
            // CheckBoxPreference for a boolean. Comparing against stored values too requires each
            // default to be written to storage on the first open.
            Object value = p instanceof ListPreference ? ((ListPreference) p).getValue() : ((CheckBoxPreference) p).isChecked();
            assertEquals(e.getKey(), e.getValue(), value);
            assertEquals(e.getKey(), e.getValue(), stored.get(e.getKey()));
        }
        // List summaries read "<value> kbit/s".
        assertEquals("512 kbit/s", shown.get("bandwidth_mobile").getSummary());
        // "!" (no subtitle) is offered for subtitles only
        assertTrue(Arrays.asList(((ListPreference) shown.get("lang_subtitle")).getEntryValues()).contains("!"));
        assertFalse(Arrays.asList(((ListPreference) shown.get("lang_audio")).getEntryValues()).contains("!"));
        // the native decoders are absent here, so the code's own check finds every codec option unsupported
        assertFalse(MediaPlayerBase.isNativeSupported());
        // Each of these four options must be disabled and show the not-supported hint as its off
        // summary.
        for (String k : new String[] {"soft_codec", "soft_video_accel", "soft_audio_accel", "local_rtsp"}) {
            assertFalse(k, shown.get(k).isEnabled());
            assertEquals(k, prefs.getString(StringIds.hint_not_supported), ((CheckBoxPreference) shown.get(k)).getSummaryOff());
        }

        // A second activity with no headers must show the same keys on one screen.
        VegaPrefsActivity single = open(new Intent().putExtra(VegaPrefsActivity.EXTRA_NO_HEADERS, true)).get();
        Map<String, Preference> all = new HashMap<>();
        collect(single.getPreferenceScreen(), all);
        assertEquals(expected.keySet(), all.keySet());
        assertFalse(all.get("soft_codec").isEnabled());
    }

    @Test public void themeChangeAsksRestartAndYesOpensMainWithThatTheme() {
        VegaPrefsActivity prefs = open(new Intent()).get();
        PreferenceFragment ui = section(prefs, 0);
        // Toggling enhance_privacy opens the restart dialog. The negative button declines the
        // restart, but the setting stays saved as true.
        pick(ui, "enhance_privacy", -1);
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(prefs.getString(StringIds.msg_need_restart), shadowOf(restart).getMessage());
        restart.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(SettingsManager.getBooleanSetting(prefs, "enhance_privacy"));

        // Theme entry 1 is "Dark"; the positive button of the restart dialog starts MAIN.
        pick(ui, "theme", 1);
        assertEquals("Dark", ui.findPreference("theme").getSummary());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent main = shadowOf(prefs).getNextStartedActivity();
        assertEquals("mobi.mivino.vega.action.MAIN", main.getAction());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Resolving the started intent proves the action maps to VegaMainActivity.
        assertEquals(VegaMainActivity.class.getName(),
                prefs.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        VegaMainActivity restarted = Robolectric.buildActivity(VegaMainActivity.class, main).setup().get();
        // A main activity built from that intent must apply the dark user theme.
        assertEquals(StyleIds.QloudTheme_UserDark, (int) shadowOf(restarted).callGetThemeResId());
    }

    @Test public void listChoiceShowsInSummaryAndSectionSurvivesRotation() {
        ActivityController<VegaPrefsActivity> c = open(new Intent());
        // Header 2 is the bandwidth section; its entry 1 stores "256".
        PreferenceFragment bandwidth = section(c.get(), 2);
        pick(bandwidth, "bandwidth_mobile", 1);
        assertEquals("256 kbit/s", bandwidth.findPreference("bandwidth_mobile").getSummary());
        assertEquals("256", SettingsManager.getBandwidth(c.get(), "mobile"));
        // recreate destroys and rebuilds the activity, so the restored section must rebuild its
        // summary from the saved value.
        c.recreate();
        idle();
        PreferenceFragment again = (PreferenceFragment) c.get().getFragmentManager().getFragments().get(0);
        assertEquals("256 kbit/s", again.findPreference("bandwidth_mobile").getSummary());
    }
}
