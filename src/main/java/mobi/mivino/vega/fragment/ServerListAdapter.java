/*
 * Feeds the saved-server list into a ListView, binding each ServerInfo's name and formatted
 * description into recycled rows.
 */
package mobi.mivino.vega.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.api.ServerInfo;
import mobi.mivino.vega.util.TextFormat;

class ServerListAdapter extends BaseAdapter {
	
	final VegaSavedServerList list;
	
	ServerListAdapter(VegaSavedServerList list) { this.list = list; }
	
	@Override
	public int getCount() {
		return list.servers.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Items and ids are just positions; the ServerInfo is taken from list.servers by index.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = list.getActivity().getLayoutInflater();
			convertView = inflater.inflate(LayoutRes.item_server_saved, parent, false);
		}
		// Recycled rows are rebound to the current position's server.
		ServerInfo info = list.servers.get(position);
		ServerViewHolder holder = (ServerViewHolder) convertView.getTag();
		// A new holder means a freshly inflated row, so the band's click listener is attached once
		// per row view, not on every bind.
		if (holder == null) {
			holder = new ServerViewHolder();
			holder.titleView = (TextView) convertView.findViewById(ViewResIds.text_title);
			holder.descriptionView = (TextView) convertView.findViewById(ViewResIds.text_description);
			convertView.setTag(holder);
			View band = convertView.findViewById(ViewResIds.band);
			band.setClickable(true);
			// The band's parent is the row, which ServerItemClickListener passes to showItemMenu.
			band.setOnClickListener(new ServerItemClickListener(this));
		}
		holder.titleView.setText(info.name);
		holder.descriptionView.setText(TextFormat.getServerDescription(list.getActivity(), info));
		return convertView;
	}
	
}
