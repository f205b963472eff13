/*
 * Caches a video row's views as its tag so getView skips repeated lookups.
 */
package mobi.mivino.vega.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VideoViewHolder {
	
	ImageView thumbnailView;
	
	TextView titleView;
	
	View descriptionArea;
	
	TextView timeView;
	
	TextView dimensionsView;
	
	TextView progressView;
	
}
