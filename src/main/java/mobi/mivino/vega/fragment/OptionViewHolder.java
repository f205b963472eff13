/*
 * Caches one option row's views so OptionsAdapter looks them up only once per inflated row; toggle
 * is set only on toggle rows.
 */
package mobi.mivino.vega.fragment;

import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

class OptionViewHolder {
    ImageView icon;
    TextView title, description;
    CompoundButton toggle;
}
