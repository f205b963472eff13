/*
 * Groups an item view's title and subtitle text views.
 */
package mobi.mivino.vega.fragment;

import android.widget.TextView;

class TextItemViewHolder {

    TextView title;
    TextView subtitle;

}
