package mobi.mivino.vega.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

/**
 * Every button dismisses the dialog. Only the positive one sends the action.
 */
class ServerDialogClickListener implements DialogInterface.OnClickListener {
  final ServerDialogFragment fragment;

  ServerDialogClickListener(ServerDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (which == DialogInterface.BUTTON_POSITIVE) {
      Message actionTemplate = (Message) fragment.getArguments().getParcelable("action");
      // Sends a copy, so the template stored in getArguments() stays unchanged and can be sent again on a
      // later save.
      Message action = Message.obtain(actionTemplate);
      Bundle data = action.getData();
      data.putString(ServerDialogFragment.KEY_HOST, fragment.getHostText());
      data.putString(ServerDialogFragment.KEY_PORT, fragment.getPort());

      action.sendToTarget();
    }
  }
}
