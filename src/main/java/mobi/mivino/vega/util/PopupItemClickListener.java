/*
 * Handles row clicks for ListPopup.
 */
package mobi.mivino.vega.util;

import android.view.View;
import android.widget.AdapterView;

class PopupItemClickListener implements AdapterView.OnItemClickListener
{
    final ListPopup owner;

    PopupItemClickListener(ListPopup owner)
    {
        this.owner = owner;
    }

    /**
     * With dismissOnClick the popup just closes and the listener is not called. Otherwise the
     * clicked item's data goes to the listener, then the popup closes; with no listener, a click
     * does nothing.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id)
    {
        if (owner.dismissOnClick)
        {
            owner.popup.dismiss();
        }
        else if (owner.listener != null)
        {
            final PopupItem item = (PopupItem) owner.items.get(pos);
            owner.listener.onItemSelected(owner, item.data);
            owner.popup.dismiss();
        }
    }
}
