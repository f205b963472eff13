package mobi.mivino.vega.fragment;

import android.content.DialogInterface;

class ChoiceCancelClickListener implements DialogInterface.OnClickListener {

	final ChoiceDialogFragment owner;

	ChoiceCancelClickListener(ChoiceDialogFragment owner0) {
		owner = owner0;
	}

	public void onClick(DialogInterface dialog, int which) {
	    // Uses cancel so the fragment's onCancel path runs.
	    dialog.cancel();
    }
}
