/*
 * Click handler that cancels the dialog it belongs to, whichever button was pressed.
 */
package mobi.mivino.vega.activity;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
