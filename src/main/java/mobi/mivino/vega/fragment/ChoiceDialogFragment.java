/*
 * Shows a single-choice list dialog and reports the picked entry through a Message. newInstance
 * packs the title, labels, optional values, preselected value and Message into arguments. onCreate
 * reads them back, with values falling back to the labels, and builds the ChoiceAdapter.
 * onCreateDialog wires the adapter to ItemClickListener and the cancel button to
 * ChoiceCancelClickListener, and onStart scrolls to the preselected row. A tap sends a copy of the
 * Message, while a cancel only dismisses.
 */
package mobi.mivino.vega.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import android.widget.ListView;

import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.util.LabelMap;

public class ChoiceDialogFragment extends DialogFragment {

	String choice;

	private ChoiceAdapter adapter;

	String[] items;

	String[] values;

	Message action;

	public static ChoiceDialogFragment newInstance(Object title,
			LabelMap items, String selected, Message action) {
		return newInstance(title, items.getLabels(), items.getKeys(), selected,
				action);
	}

	public static ChoiceDialogFragment newInstance(Object title,
			String[] items, String[] values, String selected, Message action) {
		Bundle args = new Bundle();
		// The title may be a string resource id or literal text; any other type, including null,
		// leaves the dialog untitled.
		if (title instanceof Integer) {
			args.putInt("title", (Integer) title);
		} else if (title instanceof CharSequence) {
			args.putCharSequence("title", (CharSequence) title);
		}

		if (items != null) {
			args.putStringArray("items", items);
		} else {
			throw new IllegalArgumentException("no items argument");
		}
		if (values != null) {
			args.putStringArray("values", values);
		}
		if (selected != null) {
			args.putString("choice", selected);
		}
		if (action != null) {
			args.putParcelable("action", action);
		} else {
			throw new IllegalArgumentException("no action argument");
		}

		ChoiceDialogFragment fragment = new ChoiceDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Bundle args = getArguments();
	    items = args.getStringArray("items");
	    values = args.getStringArray("values");
	    // Without separate values, the labels double as the values sent back on selection and
	    // matched against the choice.
	    if (values == null) {
	    	values = items;
	    }
	    choice = args.getString("choice");
	    adapter = new ChoiceAdapter(this);
	    action = args.getParcelable("action");
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.containsKey("title")) {
        	Object title = args.get("title");
        	if (title instanceof Integer) {
        		builder.setTitle((Integer) title);
        	} else {
        		builder.setTitle((CharSequence) title);
        	}
        }
        builder.setAdapter(adapter, new ItemClickListener(this));
        builder.setNegativeButton(StringIds.btn_cancel, new ChoiceCancelClickListener(this));
        return builder.create();
    }

	@Override
    public void onStart() {
	    super.onStart();

	    // Scrolls so that the first row whose value equals the choice sits 100 pixels below the
	    // list top; with no match the scroll is left alone.
	    if (choice != null) {
	    	AlertDialog dialog = (AlertDialog) getDialog();
	    	ListView list = dialog.getListView();
	    	for (int i = 0; i < values.length; i++) {
	    		if (choice.equals(values[i])) {
	    			list.setSelectionFromTop(i, 100);
	    			break;
	    		}
	    	}
	    }
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		onDismiss(dialog);
	}


}
