package mobi.mivino.vega.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Folder rows use markText and sizeText. File rows use descriptionArea, durationText, dimsText and
 * sizeText.
 */
class VideoItemViewHolder {
	ImageView thumbnail;
	TextView title;
	
	TextView markText;
	
	View descriptionArea;
	TextView durationText;
	TextView dimsText;
	
	TextView sizeText;
}
