/*
 * Holds one row's views so TopItemAdapter can rebind recycled rows without new findViewById calls.
 */
package mobi.mivino.vega.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
  ImageView[] images;
  TextView title;
  TextView description;
}
