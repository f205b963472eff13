/*
 * Feeds ListPopup's items to its list or grid, inflating owner.itemLayout per row and filling the
 * image, text_title and text_desc views from the matching PopupItem. Count and row contents are
 * read straight from the owner's items list, so the adapter must be notified after each change.
 */
package mobi.mivino.vega.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.mivino.vega.ViewResIds;

class PopupAdapter extends BaseAdapter
{
    final ListPopup owner;

    PopupAdapter(ListPopup owner)
    {
        this.owner = owner;
    }

    @Override
    public int getCount()
    {
        return owner.items.size();
    }

    /**
     * Returns the position, not the PopupItem; the click listener indexes owner.items itself.
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup group)
    {
        // Recycled rows are reused. Inflating against group without attaching it keeps the row's
        // layout params.
        if (view == null)
        {
            view = owner.activity.getLayoutInflater().inflate(owner.itemLayout, group, false);
        }

        final PopupItem item = (PopupItem) owner.items.get(pos);
        final ImageView image = (ImageView) view.findViewById(ViewResIds.image);
        // An icon id of 0 collapses the image view so the text takes its space.
        if (item.iconRes != 0)
        {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(item.iconRes);
        }
        else
        {
            image.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(ViewResIds.text_title)).setText(item.title);
        if (item.description != null)
        {
            ((TextView) view.findViewById(ViewResIds.text_desc)).setText(item.description);
        }
        else
        {
            // A recycled row may still show another item's description.
            ((TextView) view.findViewById(ViewResIds.text_desc)).setText(null);
        }

        return view;
    }
}
