/*
 * Feeds the about screen's list from two lists on the activity that line up by position: actions
 * gives each row's type and titles gives its text. Rows whose type starts with "desc:" are
 * description rows, which cannot be clicked and show no mark.
 */
package mobi.mivino.vega.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.ViewResIds;

/**
 * The adapter for the about item options used by {@link VegaAboutActivity}.
 */
class AboutAdapter extends BaseAdapter
{
	final VegaAboutActivity activity;
	
	AboutAdapter(VegaAboutActivity activity)
	{
		this.activity = activity;
	}
	
	public int getCount()
	{
		return activity.actions.size();
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}
	
    @Override 
    public boolean isEnabled (int position)
    {
		String type = (String) activity.actions.get(position);
		return !type.startsWith("desc:");
    }

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as it is, and both the mark visibility and the title are set
		// again below, so no state from an earlier row carries over.
		if (convertView == null)
		{
    		convertView = activity.getLayoutInflater().inflate(LayoutRes.item_about, parent, false);
		} 

        String type = (String) activity.actions.get(position);
        TextView markView = (TextView)convertView.findViewById(ViewResIds.text_mark);
        // INVISIBLE hides the mark but keeps its space in the row layout.
        markView.setVisibility(type.startsWith("desc:") ? TextView.INVISIBLE : TextView.VISIBLE);
        TextView titleView = (TextView)convertView.findViewById(ViewResIds.text_title);
        titleView.setText((String) activity.titles.get(position));
		return convertView;
	}

}
