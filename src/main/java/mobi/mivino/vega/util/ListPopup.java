/*
 * Shows a list or grid of items (icon, title, optional description, data object) in a focusable
 * PopupWindow and reports the chosen item's data to a PopupSelectListener. The constructor builds
 * the view tree, adapter and click handler once. addItem appends to the items list and refreshes
 * the adapter, and each show recomputes the width before showing. PopupAdapter and
 * PopupItemClickListener read the package-private fields directly, so the items list and flags are
 * state shared among the three classes.
 */
package mobi.mivino.vega.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.ViewResIds;

public class ListPopup
{
    /**
     * Package-private so PopupAdapter and PopupItemClickListener can read them; items holds
     * PopupItem entries indexed by list position.
     */
    PopupWindow popup;
    Activity activity;
    ArrayList items;
    PopupSelectListener listener;
    int itemLayout;
    boolean dismissOnClick;

    /**
     * Read by updateWidth. The constructor sets them to WRAP_CONTENT and a ratio of 0, which
     * selects the measuring branch.
     */
    private int widthMode;
    private double widthRatio;
    private PopupAdapter adapter;
    private AbsListView listView;

    public ListPopup(Activity activity)
    {
        this(activity, LayoutRes.list_popup, LayoutRes.item_popup, false);
    }

    /**
     * listLayout must contain an AbsListView with id list that is a ListView or GridView, or
     * IllegalArgumentException is thrown. PopupAdapter inflates itemLayout once per row. With
     * dismissOnClick, a click only closes the popup.
     */
    public ListPopup(Activity activity, int listLayout, int itemLayout, boolean dismissOnClick)
    {
        this.activity = activity;

        widthMode = ViewGroup.LayoutParams.WRAP_CONTENT;
        widthRatio = 0;
        this.itemLayout = itemLayout;
        this.dismissOnClick = dismissOnClick;

        // init layout
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View layout = inflater.inflate(listLayout, null);

        // init items and list
        items = new ArrayList();
        adapter = new PopupAdapter(this);
        listView = (AbsListView) layout.findViewById(ViewResIds.list);
        if (dismissOnClick)
        {
            // A fully transparent selector hides the press highlight.
            final ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
            transparent.setAlpha(0);
            listView.setSelector(transparent);
        }
        // AbsListView gained its own setAdapter only in API 11, so the call goes through the
        // concrete type.
        if (listView instanceof ListView)
        {
            ((ListView) listView).setAdapter(adapter);
        }
        else if (listView instanceof GridView)
        {
            ((GridView) listView).setAdapter(adapter);
        }
        else
        {
            throw new IllegalArgumentException("unknown AbsListView sub type");
        }
        listView.setOnItemClickListener(new PopupItemClickListener(this));

        // popup itself
        popup = new PopupWindow(layout);
        // Focusable with a background drawable lets outside touches and the back key close the
        // popup; it does not interact with the soft keyboard.
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(this.activity.getResources().getDrawable(DrawableRes.bg_popup));
    }

    /**
     * Title and description ids are resolved through the activity at call time; an image of 0
     * means no icon.
     */
    public void addItem(int image, int title, Object data)
    {
        addItem(image, activity.getText(title), null, data);
    }

    public void addItem(int image, CharSequence title, Object data)
    {
        addItem(image, title, null, data);
    }

    public void addItem(int image, int title, int desc, Object data)
    {
        addItem(image, activity.getText(title), activity.getText(desc), data);
    }

    /**
     * Every call notifies the adapter, so items added while the popup is showing appear at once.
     */
    public void addItem(int image, CharSequence title, CharSequence desc, Object data)
    {
        final PopupItem item = new PopupItem();
        item.data = data;
        item.iconRes = image;
        item.title = title;
        item.description = desc;
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public void setBackgroundResource(int res)
    {
        final Drawable dr = activity.getResources().getDrawable(res);
        popup.setBackgroundDrawable(dr);
    }

    public void setListener(PopupSelectListener listener)
    {
        this.listener = listener;
    }

    /**
     * The tag is stored on the list view, not on the popup window.
     */
    public Object getTag()
    {
        return listView.getTag();
    }

    public void setTag(Object value)
    {
        listView.setTag(value);
    }

    public void show(View anchor)
    {
        show(anchor, 0, 0);
    }

    /**
     * Width is recomputed on each show because it depends on the current decor view width and the
     * item content.
     */
    public void show(View anchor, int xoff, int yoff)
    {
        updateWidth();
        popup.showAsDropDown(anchor, xoff, yoff);
    }

    public void showAtLocation(View parent, int gravity, int x, int y)
    {
        updateWidth();
        popup.showAtLocation(parent, gravity, x, y);
    }

    /**
     * A widthRatio above 0 wins. WRAP_CONTENT or 0 measures the content unconstrained and clamps
     * it, MATCH_PARENT leaves a 10 pixel margin, and any other widthMode is used as a pixel width.
     * Measuring on a 1080 wide window: content 500 gives min(540, 1026) = 540, and content 100
     * gives 140, raised to the 300 minimum.
     */
    private void updateWidth()
    {
        final int scrWidth = activity.getWindow().getDecorView().getWidth();
        int width = widthMode;
        if (widthRatio > 0)
        {
            // fixed ratio
            width = (int) (scrWidth * widthRatio);
        }
        else if (widthMode == ViewGroup.LayoutParams.WRAP_CONTENT || widthMode == 0)
        {
            // measure manually
            final View v = popup.getContentView();
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // padding plus button width
            width = Math.max(300, Math.min(v.getMeasuredWidth() + 40, scrWidth * 95 / 100));
        }
        else if (widthMode == ViewGroup.LayoutParams.MATCH_PARENT)
        {
            // fullscreen is not allowed
            width = scrWidth - 10;
        }
        // Width mode 0 lets the setWidth value below apply, while the height keeps wrapping its
        // content.
        popup.setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss()
    {
        popup.dismiss();
    }
}
