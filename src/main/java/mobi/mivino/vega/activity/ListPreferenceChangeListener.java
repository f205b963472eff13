/*
 * Preference change handler that hands the list preference and its new string value to
 * VegaPrefsActivity.updateBandwidthSummary, then accepts the change.
 */
package mobi.mivino.vega.activity;

import android.preference.ListPreference;
import android.preference.Preference;

final class ListPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        VegaPrefsActivity.updateBandwidthSummary((ListPreference) preference, (String) newValue);
        // Returning true lets the preference store the new value.
        return true;
    }
}
