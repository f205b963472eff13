/*
 * On a tap, dismisses the choice dialog and sends a copy of the owner's Message, with the tapped
 * index in arg1 and its value under "value".
 */
package mobi.mivino.vega.fragment;

import android.content.DialogInterface;
import android.os.Message;

class ItemClickListener implements DialogInterface.OnClickListener {

	final ChoiceDialogFragment owner;

	ItemClickListener(ChoiceDialogFragment owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	    Message msg = Message.obtain(owner.action);
	    msg.arg1 = which;
	    msg.getData().putString("value", owner.values[which]);
	    msg.sendToTarget();
    }
}
