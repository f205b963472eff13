/*
 * Opens the saved-server item menu for the row holding the clicked band, passing that band's
 * parent view.
 */
package mobi.mivino.vega.fragment;

import android.view.View;

class ServerItemClickListener implements View.OnClickListener {
	
	final ServerListAdapter adapter;
	
	ServerItemClickListener(ServerListAdapter adapter) { this.adapter = adapter; }
	
	@Override
	public void onClick(View view) {
		adapter.list.showItemMenu((View) view.getParent());
	}
	
}
