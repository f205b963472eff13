package mobi.mivino.vega.fragment;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

class FeedbackTextWatcher implements TextWatcher {
  final FeedbackDialogFragment fragment;
  final AlertDialog dialog;

  FeedbackTextWatcher(FeedbackDialogFragment fragment, AlertDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    boolean hasText = s.length() > 0;
    // The positive (Send) button is enabled only while the text is non-empty, so blank feedback
    // cannot be sent.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(hasText);
  }
}
