/*
 * Enables the dialog's Save button only while the pin field holds the full grouped text.
 */
package mobi.mivino.vega.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

class PinTextWatcher implements TextWatcher {
	
	final PinDialogFragment fragment;
	
	final AlertDialog dialog;
	
	PinTextWatcher(PinDialogFragment fragment, AlertDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// nothing to do
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// nothing to do
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		int len = s.length();
		// 14 is twelve digits plus the two spaces the filter inserts, as in 1234 5678 9012;
		// onStart's setText gives the first check.
		boolean ok = (len == 14);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(ok);
	}
	
}
