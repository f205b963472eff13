/*
 * Feeds the servers list of a VegaLocalServerList into a ListView, one row per server showing its
 * name and a description. The description is a fixed string resource, with the local address
 * appended in parentheses when there is one. Recycled row views keep their two TextViews in a
 * TextItemViewHolder tag, so lookups happen only once per view.
 */
package mobi.mivino.vega.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.api.ServerInfo;

class LocalServerAdapter extends BaseAdapter {

	final VegaLocalServerList	list;

	LocalServerAdapter(VegaLocalServerList list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.servers.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the boxed position rather than the ServerInfo; getView reads the server from
		// list.servers itself.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convert, ViewGroup parent) {
		if (convert == null) {
			convert = list.getActivity().getLayoutInflater().inflate(LayoutRes.item_server, parent, false);
		}
		TextItemViewHolder holder = (TextItemViewHolder)convert.getTag();
		// A recycled view inflated elsewhere may lack a holder tag, so one is built on first use.
		if (holder == null) {
			holder = new TextItemViewHolder();
			holder.title = (TextView)convert.findViewById(ViewResIds.text_title);
			holder.subtitle = (TextView)convert.findViewById(ViewResIds.text_description);
			convert.setTag(holder);
		}
		ServerInfo server = (ServerInfo)list.servers.get(pos);
		String desc = list.getString(StringIds.desc_add_local_server);
		// Example: an address A gives "<desc> (A)"; a null or empty address leaves the plain
		// description.
		if (server.localAddress != null && server.localAddress.length() > 0) {
			desc += " (" + server.localAddress + ")";
		}
		holder.title.setText(server.name);
		holder.subtitle.setText(desc);
		return convert;
	}
}
