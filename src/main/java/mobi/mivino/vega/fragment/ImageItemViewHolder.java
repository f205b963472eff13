/*
 * Groups an item view's thumbnail, title and subtitle views.
 */
package mobi.mivino.vega.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class ImageItemViewHolder {

    ImageView thumbnail;
    TextView title;
    TextView subtitle;
}
