/*
 * Dialog button handler that only closes the dialog it belongs to.
 */
package mobi.mivino.vega;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
