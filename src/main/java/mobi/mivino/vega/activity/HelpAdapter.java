/*
 * Adapts the activity's entries list of HelpItem objects to a list view with two view types:
 * disabled section headers, whose body is null, and entries with a body.
 */
package mobi.mivino.vega.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.ViewResIds;

class HelpAdapter extends BaseAdapter {
	final VegaHelpActivity activity;

	HelpAdapter(VegaHelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the HelpItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		HelpItem item = (HelpItem) activity.entries.get(position);
		return item.body != null;
	}

	@Override
	public int getItemViewType(int position) {
		return isEnabled(position) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		HelpItem item = (HelpItem) activity.entries.get(position);

		// A recycled view is reused as is. getItemViewType keeps headers and entries in separate
		// recycling pools, so the recycled view already has the right layout.
		if (convertView != null) {
			view = convertView;
		} else {
			if (item.body == null) {
				view = activity.getLayoutInflater().inflate(LayoutRes.item_help_section, parent, false);
			} else {
				view = activity.getLayoutInflater().inflate(LayoutRes.item_help, parent, false);
			}
		}
		TextView title = (TextView) view.findViewById(ViewResIds.text_title);
		title.setText(item.title);
		return view;
	}
}
