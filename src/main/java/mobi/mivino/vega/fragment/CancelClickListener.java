/*
 * Button handler for a MessageDialog that cancels the dialog on click, so the fragment's onCancel
 * handling runs.
 */
package mobi.mivino.vega.fragment;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final MessageDialog	messageDialog;

	CancelClickListener(MessageDialog messageDialog) {
		this.messageDialog = messageDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
