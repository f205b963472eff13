/*
 * Gates changes to the theme list preference. If the activity is gone, the change is rejected. In
 * the full version the change is accepted after a restart prompt and a summary update. Otherwise
 * only the value "*" is accepted; any other choice shows the upgrade dialog and is rejected.
 */
package mobi.mivino.vega.activity;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.Preference;

import java.lang.ref.WeakReference;

import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;

final class ThemePreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    final WeakReference activityRef;

    ThemePreferenceChangeListener(WeakReference activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Activity activity = (Activity) this.activityRef.get();
        if (activity == null) {
            return false;
        } else if (VegaFeature.isFullVersion()) {
            VegaPrefsActivity.showRestartDialog(activity);
            VegaPrefsActivity.updateBandwidthSummary((ListPreference) preference, (String) newValue);
            return true;
        } else if (((String) newValue).equals("*")) {
            return true;
        } else {
            VegaFeature.showUpgradeDialog(preference.getContext(),
                    StringIds.pref_theme);
            // Returning false keeps the previously stored theme.
            return false;
        }
    }
}
