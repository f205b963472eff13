/*
 * Handles the choice dialog's cancel button by cancelling the dialog, so the fragment's cancel
 * handling runs and no selection is sent.
 */
package mobi.mivino.vega.fragment;

import android.content.DialogInterface;

class ChoiceCancelClickListener implements DialogInterface.OnClickListener {

	final ChoiceDialogFragment owner;

	ChoiceCancelClickListener(ChoiceDialogFragment owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
	    dialog.cancel();
    }
}
