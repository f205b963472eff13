/*
 * A dialog for writing feedback whose typed text survives recreation. newInstance puts the initial
 * text in the arguments, and onActivityCreated restores it from saved state or those arguments.
 * onStart writes the text into the edit field, and onSaveInstanceState reads it back through
 * readInput. Both buttons share one FeedbackClickListener. A FeedbackTextWatcher enables Send only
 * while the field has text.
 */
package mobi.mivino.vega.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.ViewResIds;

public class FeedbackDialogFragment extends DialogFragment {
  private String inputText;

  @Override
  public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);
    // Saved state wins over the arguments; if the key is absent, inputText becomes null.
    inputText = (savedState != null ? savedState : getArguments()).getString("input");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // readInput refreshes inputText from the field first, so edits made since onStart are the ones
    // saved.
    outState.putString("input", readInput());
    super.onSaveInstanceState(outState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedState) {
    View dialogView = getActivity().getLayoutInflater().inflate(LayoutRes.info_feedback, null);
    EditText editText = (EditText)dialogView.findViewById(ViewResIds.edit_feedback);
    editText.setHint(StringIds.hint_feedback);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setIcon(android.R.drawable.ic_dialog_info);
    builder.setTitle(StringIds.title_feedback);
    builder.setView(dialogView);
    FeedbackClickListener listener = new FeedbackClickListener(this);
    builder.setPositiveButton(StringIds.btn_feedback_send, listener);
    builder.setNegativeButton(StringIds.btn_cancel, listener);

    AlertDialog dialog = builder.create();
    // The watcher is attached after create() because it needs the built dialog instance to reach
    // its positive button.
    editText.addTextChangedListener(new FeedbackTextWatcher(this, dialog));
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    ((EditText)getDialog().findViewById(ViewResIds.edit_feedback)).setText(inputText);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Routes cancellation into onDismiss, so cancelling ends the same way as dismissing.
    onDismiss(dialog);
  }

  public String readInput() {
    // Without a dialog, the last stored text is returned unchanged.
    if (getDialog() != null) {
      inputText = ((EditText)getDialog().findViewById(ViewResIds.edit_feedback)).getText().toString();
    } 
    return inputText;
  }

  public static FeedbackDialogFragment newInstance(String input) {
    Bundle bundle = new Bundle();
    // A null input leaves the key unset, so onActivityCreated later reads null.
    if (input != null) {
      bundle.putString("input", input);
    } 

    FeedbackDialogFragment fragment = new FeedbackDialogFragment();
    fragment.setArguments(bundle);
    return fragment;
  }
}
