/*
 * Maps a button press on the dialog built by MessageDialogFragment to its result: positive sends
 * the action_yes message, and any other button sends action_no.
 */
package mobi.mivino.vega.fragment;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	
	final MessageDialogFragment owner;
	
	DialogClickListener(MessageDialogFragment owner) { this.owner = owner; }
	
	@Override
	public void onClick(DialogInterface dialog, int button) {
		dialog.dismiss();
		if (button == DialogInterface.BUTTON_POSITIVE)
			owner.sendResultMessage("action_yes");
		else
			owner.sendResultMessage("action_no");
	}
}
