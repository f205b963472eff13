/*
 * Reacts to the soft codec switch by updating which dependent preferences are enabled, then
 * refreshing the bandwidth summaries.
 */
package mobi.mivino.vega.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;

final class SoftVideoAccelPreferenceListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        PreferenceManager manager = preference.getPreferenceManager();
        SharedPreferences prefs = preference.getSharedPreferences();
        boolean softCodec = (Boolean) newValue;
        // Reads the stored soft_video_accel value, because only the codec switch is changing here;
        // audio acceleration needs both the codec and video acceleration on.
        boolean videoAccel = softCodec && prefs.getBoolean("soft_video_accel", false);
        Preference pref;
        pref = manager.findPreference("soft_video_accel");
        // Turning the codec off disables both acceleration options whatever their stored values
        // are, and re-enables local_rtsp on older devices.
        if (pref != null) pref.setEnabled(softCodec && VegaPrefsActivity.videoAccelSupported);
        pref = manager.findPreference("soft_audio_accel");
        if (pref != null) pref.setEnabled(videoAccel && VegaPrefsActivity.audioAccelSupported);
        pref = manager.findPreference("local_rtsp");
        // Local RTSP is offered only with the soft codec off and below API 11.
        if (pref != null) pref.setEnabled(!softCodec && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);

        VegaPrefsActivity.updateBandwidthSummaries(manager);
        return true;
    }
}
