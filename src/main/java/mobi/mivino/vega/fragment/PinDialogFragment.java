/*
 * Asks for a 12-digit pin and delivers it through a caller-supplied Message. The pin field is
 * restored from saved state or arguments, pushed into the EditText in onStart, and read back by
 * getPin without the spaces PinInputFilter inserts; PinTextWatcher gates the Save button.
 */
package mobi.mivino.vega.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.ViewResIds;

public class PinDialogFragment extends DialogFragment {
	
	private String pin;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state wins over arguments so an edit survives recreation; with neither, pin stays
		// null and the field starts empty.
		Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
		if (args == null)
			args = new Bundle();
		pin = args.getString("pin");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// getPin is called rather than reading the field so the text currently typed is what gets
		// saved.
		outState.putString("pin", getPin());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(LayoutRes.info_remote_server, null);
		EditText textEdit = (EditText) view.findViewById(ViewResIds.edit_pin);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(StringIds.title_edit_remote_server);
		builder.setView(view);
		PinDialogClickListener buttonListener = new PinDialogClickListener(this);
		builder.setPositiveButton(StringIds.btn_save_server, buttonListener);
		builder.setNegativeButton(StringIds.btn_cancel, buttonListener);
		AlertDialog dialog = builder.create();
		PinTextWatcher textWatcher = new PinTextWatcher(this, dialog);
		PinInputFilter inputFilter = new PinInputFilter(this);
		textEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		textEdit.addTextChangedListener(textWatcher);
		addInputFilter(textEdit, inputFilter);
		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EditText editText = (EditText) getDialog().findViewById(ViewResIds.edit_pin);
		// setText runs the input filter and the text watcher, so a restored pin is regrouped and
		// the Save button state is set.
		editText.setText(pin);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		onDismiss(dialog);
	}
	
	public String getPin() {
		if (getDialog() != null) {
			// While the dialog exists the field is refreshed from the view, e.g. 1234 5678 9012
			// becomes 123456789012; afterwards the last read value is returned.
			pin = ((EditText) getDialog().findViewById(ViewResIds.edit_pin)).getText().toString()
					.replace(" ", "");
		}
		return pin;
	}
	
	private static void addInputFilter(EditText editText, InputFilter inputFilter) {
		InputFilter[] oldFilters = editText.getFilters();
		// The filter is appended so filters already set on the view keep working.
		InputFilter[] newFilters = new InputFilter[oldFilters == null ? 1 : (oldFilters.length + 1)];
		if (oldFilters != null) {
			System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
		}
		newFilters[newFilters.length - 1] = inputFilter;
		editText.setFilters(newFilters);
	}
	
	public static PinDialogFragment newInstance(String pin, Message action) {
		Bundle args = new Bundle();
		if (pin != null)
			args.putString("pin", pin);
		// An action is required because a positive press sends a copy of it.
		if (action == null)
			throw new IllegalArgumentException("no action argument");
		args.putParcelable("action", action);
		PinDialogFragment fragment = new PinDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
