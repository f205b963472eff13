/*
 * Cancel handler for the login progress dialog that dismisses that dialog and finishes the server
 * activity owning the task.
 */
package mobi.mivino.vega.activity;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginTask task;

    LoginCancelListener(LoginTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.progressDialog.dismiss();
        task.server.finish();
    }
}
