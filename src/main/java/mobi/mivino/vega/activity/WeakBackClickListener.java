/*
 * View click handler that triggers back navigation on a weakly held activity; if the activity has
 * been garbage-collected, the click does nothing.
 */
package mobi.mivino.vega.activity;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

final class WeakBackClickListener implements View.OnClickListener {

    final WeakReference activityRef;

    WeakBackClickListener(WeakReference activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
