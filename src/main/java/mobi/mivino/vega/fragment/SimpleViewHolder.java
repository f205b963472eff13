/*
 * Groups one ImageView and two TextView references in package-private fields.
 */
package mobi.mivino.vega.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class SimpleViewHolder {
  ImageView image;
  TextView title;
  TextView description;
}
