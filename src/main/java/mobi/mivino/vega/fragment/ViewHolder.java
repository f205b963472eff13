/*
 * Caches a row's child views, looked up once after inflation and kept in the row's tag.
 */
package mobi.mivino.vega.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView cover;
	TextView titleView;
	TextView descriptionView;
	TextView markView;
	ImageView iconView;
	View descriptionArea;
	TextView durationView;

}
