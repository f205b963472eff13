/*
 * Keeps the dialog's positive button enabled only while both the host and port fields hold text.
 * One instance is registered on both fields, and every edit rechecks both.
 */
package mobi.mivino.vega.fragment;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

class RequiredFieldsWatcher implements TextWatcher {
  final ServerDialogFragment fragment;
  final EditText hostField;
  final EditText portField;
  final AlertDialog dialog;

  RequiredFieldsWatcher(ServerDialogFragment fragment, EditText hostField, EditText portField,
      AlertDialog dialog) {
    this.fragment = fragment;
    this.hostField = hostField;
    this.portField = portField;
    this.dialog = dialog;
  }

  public void afterTextChanged(Editable s) {
    boolean requiredComplete = hostField.length() > 0 && portField.length() > 0;
    // getButton returns the button only after the dialog has been shown, so this relies on text
    // changes arriving after that.
    Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    okButton.setEnabled(requiredComplete);
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // not used
  }

  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // not used
  }
}
