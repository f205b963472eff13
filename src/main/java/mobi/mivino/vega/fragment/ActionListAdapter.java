/*
 * Binds the owner's action items to rows of the action layout. Each view keeps its looked-up child
 * views in a holder stored in its tag, so the lookups run only once per view, including when the
 * list hands back a recycled view.
 */
package mobi.mivino.vega.fragment;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.ViewResIds;

/**
 * Rows come from owner.items as Rects: top is an image resource, right the title and bottom the
 * description.
 */
class ActionListAdapter extends BaseAdapter {
	final VegaActionList owner;

	ActionListAdapter(VegaActionList owner){
		this.owner = owner;
	}

	public int getCount() {
		return owner.items.size();
	}

	/**
	 * getItem and getItemId both return the position itself, not the stored Rect.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if(view == null) {
			view = owner.getActivity().getLayoutInflater().inflate(LayoutRes.item_action, parent, false);
		}
		SimpleViewHolder holder = (SimpleViewHolder)view.getTag();
		if(holder == null){
			holder = new SimpleViewHolder();
			holder.image = (ImageView)view.findViewById(ViewResIds.image);
			holder.title = (TextView)view.findViewById(ViewResIds.text_title);
			holder.description = (TextView)view.findViewById(ViewResIds.text_description);
			view.setTag(holder);
		}

		Rect item = (Rect)owner.items.get(position);
		// A zero top means there is no image, so the image view is set to GONE rather than left
		// blank.
		if(item.top != 0){
			holder.image.setImageResource(item.top);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.GONE);
		}
		// Both calls pass an int to setText, so right and bottom are read as string resource ids.
		holder.title.setText(item.right);
		holder.description.setText(item.bottom);

		return view;
	}
}
