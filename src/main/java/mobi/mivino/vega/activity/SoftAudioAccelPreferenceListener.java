/*
 * Handles a change to a boolean preference by enabling soft_audio_accel only when the new value is
 * true and VegaPrefsActivity reports audio acceleration support, then refreshes the bandwidth
 * summaries.
 */
package mobi.mivino.vega.activity;

import android.preference.Preference;
import android.preference.PreferenceManager;

final class SoftAudioAccelPreferenceListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        PreferenceManager manager = preference.getPreferenceManager();
        boolean videoAccel = (Boolean) newValue;
        Preference pref;
        pref = manager.findPreference("soft_audio_accel");
        // The lookup returns null when the preference is not on the screen, so that case is
        // skipped.
        if (pref != null) pref.setEnabled(videoAccel && VegaPrefsActivity.audioAccelSupported);

        VegaPrefsActivity.updateBandwidthSummaries(manager);
        return true;
    }
}
