/*
 * On a positive press, sends a copy of the fragment's action Message with the spaceless pin added
 * to its data under pin; a negative press only dismisses.
 */
package mobi.mivino.vega.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

class PinDialogClickListener implements DialogInterface.OnClickListener {

	final PinDialogFragment fragment;
	
	PinDialogClickListener(PinDialogFragment fragment) { this.fragment = fragment; }
	
	@Override
	public void onClick(DialogInterface dialog, int button) {
		dialog.dismiss();
		if (button == DialogInterface.BUTTON_POSITIVE) {
			Message message = (Message) fragment.getArguments().getParcelable("action");
			// The stored argument itself is never sent.
			message = Message.obtain(message);
			Bundle data = message.getData();
			data.putString("pin", fragment.getPin());
			message.sendToTarget();
		}
	}
	
}
