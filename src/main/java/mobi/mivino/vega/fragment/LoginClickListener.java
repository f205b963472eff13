/*
 * Handles both buttons of a LoginDialog. After dismissing, the positive button sends a copy of the
 * stored login Message carrying user, password and remember flag. The negative button sends the
 * stored cancel Message unchanged.
 */
package mobi.mivino.vega.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

class LoginClickListener implements DialogInterface.OnClickListener {

	final LoginDialog	loginDialog;

	LoginClickListener(LoginDialog loginDialog) {
		this.loginDialog = loginDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Message action = loginDialog.getArguments().getParcelable("action_login");
			// Copying keeps the Message in the arguments unfilled, so the stored original can be
			// sent again.
			action = Message.obtain(action);
			Bundle data = action.getData(); // bundle is constructed
			// The getters read the dialog's live widgets while the dialog exists.
			data.putString("user", loginDialog.getUserName());
			data.putString("pass", loginDialog.getPassword());
			data.putBoolean("remember", loginDialog.isRemember());
			action.sendToTarget();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			Message action = loginDialog.getArguments().getParcelable("action_cancel");
			action.sendToTarget();
		}
	}
}
