/*
 * View click handler that calls showClearRecentDialog on the server activity it was built with.
 */
package mobi.mivino.vega.activity;

import android.view.View;

class ServerButtonClickListener implements View.OnClickListener {
    final VegaServerActivity activity;

    ServerButtonClickListener(VegaServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showClearRecentDialog();
    }
}
