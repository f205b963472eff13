/*
 * Supplies the rows of ChoiceDialogFragment's single-choice list. Each row is inflated from the
 * platform's single-choice layout or reused, labelled from the owner's items array, and checked
 * when the owner's choice equals the value at the same index.
 */
package mobi.mivino.vega.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

class ChoiceAdapter extends BaseAdapter {

	final ChoiceDialogFragment owner;

	ChoiceAdapter(ChoiceDialogFragment owner) {
		this.owner = owner;
	}

	@Override
    public int getCount() {
		return owner.items.length;
    }

	@Override
    public Object getItem(int position) {
		// Rows are identified only by index; the label and value come from the owner's parallel
		// arrays.
		return position;
    }

	@Override
    public long getItemId(int position) {
		return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = owner.getActivity().getLayoutInflater().inflate(android.R.layout.select_dialog_singlechoice,
				parent, false);
		} else {
			view = convertView;
		}
		CheckedTextView ctv = (CheckedTextView) view;
		ctv.setText(owner.items[position]);
		ctv.setChecked(owner.choice != null && owner.choice.equals(owner.values[position]));
		return view;
    }
}
