/*
 * Preference change handler that asks the user to restart through
 * VegaPrefsActivity.showRestartDialog. The activity is held weakly; if it has been collected, the
 * change is rejected by returning false and the value is not saved.
 */
package mobi.mivino.vega.activity;

import android.app.Activity;
import android.preference.Preference;

import java.lang.ref.WeakReference;

final class PreferenceRestartListener implements Preference.OnPreferenceChangeListener {

    final WeakReference activityRef;

    PreferenceRestartListener(WeakReference activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Activity activity = (Activity) this.activityRef.get();
        if (activity == null) {
            return false;
        } else {
            VegaPrefsActivity.showRestartDialog(activity);
            return true;
        }
    }
}
