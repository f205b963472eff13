/*
 * Dialog button handler that dismisses the dialog and starts the main action inside this app's own
 * package. CLEAR_TOP brings an existing instance forward and closes the activities above it.
 */
package mobi.mivino.vega.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class MainLaunchDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    MainLaunchDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent("mobi.mivino.vega.action.MAIN")
                .setPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
