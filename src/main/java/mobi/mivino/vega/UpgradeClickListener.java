/*
 * Buy-button handler that opens the upgrade address from string resources in a viewing activity,
 * then closes the dialog.
 */
package mobi.mivino.vega;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpgradeClickListener implements DialogInterface.OnClickListener
{
    final Context context;
    
    UpgradeClickListener(final Context context) {
        this.context = context;
    }
    
    @Override
    public void onClick(final DialogInterface di, final int which) {
        // Uri.parse does not check the address; startActivity throws ActivityNotFoundException if
        // nothing can view it, and the dialog then stays open.
        final String uri = this.context.getString(StringIds.about_uri_upgrade);
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        intent.addFlags(268435456);
        this.context.startActivity(intent);
        di.dismiss();
    }
}
