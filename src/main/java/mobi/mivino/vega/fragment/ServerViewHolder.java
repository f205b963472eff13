/*
 * Holds a saved-server row's title and description views as its tag.
 */
package mobi.mivino.vega.fragment;

import android.widget.TextView;

class ServerViewHolder {
	
	TextView titleView;
	
	TextView descriptionView;
	
}
