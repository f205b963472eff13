/*
 * Shows the saved servers loaded from SettingsManager in a ListView and lets the user select,
 * edit, remove, or clear stored credentials for them. Edit dialogs and submitServer report back as
 * Handler messages to handleMessage. There the what code picks how a ServerInfo is rebuilt, and
 * arg1 carries its list position, with -1 meaning unknown. validateServer then either saves
 * directly or first runs a ServerTestTask. Changes go through saveServer or removeServer, which
 * refresh the adapter and persist the whole list. The host activity must implement
 * ServerListCallbacks, which hears selections and list changes.
 */
package mobi.mivino.vega.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.api.ServerInfo;
import mobi.mivino.vega.util.ListPopup;
import mobi.mivino.vega.util.PopupSelectListener;
import mobi.mivino.vega.util.TextFormat;

public class VegaSavedServerList extends ThemedFragment implements Handler.Callback, AdapterView.OnItemClickListener,
		PopupSelectListener {

	ServerListCallbacks	listener;
	ArrayList<ServerInfo>			servers;

	private SettingsManager			serverStore;
	private Handler					handler;
	private ListView				listView;
	private ServerListAdapter		adapter;
	private ServerTestTask			testTask;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement
		// ServerListCallbacks.
		this.listener = (ServerListCallbacks)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handler callbacks run handleMessage on the thread creating the fragment, so dialog
		// results arrive here.
		handler = new Handler(this);
		listener = (ServerListCallbacks)getActivity();
		// load server list from settings manager
		serverStore = SettingsManager.getInstance();
		servers = serverStore.loadServers(getActivity());
		adapter = new ServerListAdapter(this);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.list_server_saved, container, false);
		listView = (ListView)view.findViewById(ViewResIds.list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.focusableViewAvailable(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		listView.requestFocus();
	}

	@Override
	public void onStop() {
		super.onStop();
		// A test still running when the fragment stops is cancelled without interrupting, and its
		// reference is dropped so that validateServer may start a new one.
		if (testTask != null) {
			testTask.cancel(false);
			testTask = null;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		listener.onServerSelected(this, servers.get(position));
	}

	@Override
	public void onItemSelected(ListPopup popup, Object value) {
		final ServerInfo server = (ServerInfo)popup.getTag();
		if (servers == null || server == null) return;
		// The codes match those added in populateMenu: 1 clears credentials, 2 edits, 3 removes.
		switch ((Integer)value) {
		case 1: clearSavedCredentials(server); break;
		case 2: editServer(servers.indexOf(server), server); break;
		case 3: removeServer(server); break;
		}
	}

	private void populateMenu(ListPopup popup, int pos) {
		if (servers == null || pos < 0 || pos >= servers.size()) return;
		ServerInfo server = servers.get(pos);
		popup.setTag(server);
		popup.addItem(DrawableRes.op_reset_pass, StringIds.menu_reset_account, 1);
		// Servers whose host is "local" get no edit entry; editServer handles only "remote" and
		// "static".
		if (!server.host.equals("local")) {
			popup.addItem(DrawableRes.op_edit, StringIds.menu_edit_server, 2);
		}
		popup.addItem(DrawableRes.op_remove, StringIds.menu_remove_server, 3);
	}

	private void editRemoteServer(int pos, ServerInfo server) {
		String key = server == null ? "" : server.key;
		try {
			// The reply comes back as what 1 with the list position in arg1, and handleMessage
			// rebuilds a remote server from the "pin" value.
			final Message callback = handler.obtainMessage(1, pos, 0);
			PinDialogFragment.newInstance(key, callback).show(getFragmentManager(), "edit-remote-server");
		} catch (IllegalStateException cannotCommit) {
		}
	}

	private void editStaticServer(int pos, ServerInfo entry) {
		String host = "";
		String port = "";
		// The key is expected as "host:port" and split at the first colon; for example, "h:80"
		// gives host "h" and port "80". A null key opens an empty form.
		if (entry.key != null) {
			int colon = entry.key.indexOf(':');
			host = entry.key.substring(0, colon);
			port = entry.key.substring(colon + 1);
		}
		try {
			final Message callback = handler.obtainMessage(2, pos, 0);
			ServerDialogFragment.newInstance(host, port, callback).show(getFragmentManager(), "edit-static-server");
		} catch (IllegalStateException cannotCommit) {
		}
	}

    final void showServerError(int pos, ServerInfo server) {
		// The callback carries name, type and uri in its bundle. When it arrives as what 4,
		// handleMessage saves the server without testing it again.
		Message callback = handler.obtainMessage(4, pos, 0);
		Bundle args = callback.getData(); // bundle is constructed
		args.putString("name", server.name);
		args.putString("type", server.host);
		args.putString("uri", server.key);
		try {
			MessageDialogFragment.newInstance(android.R.drawable.ic_dialog_alert, Integer.valueOf(StringIds.title_server_error),
					Integer.valueOf(StringIds.msg_server_test_failed), Integer.valueOf(StringIds.btn_save_server), callback, Integer.valueOf(StringIds.btn_cancel), null).show(getFragmentManager(), "invalid-server");
		} catch (IllegalStateException cannotCommit) {
		}
    }

	public int getServerCount() {
		return servers.size();
	}

	public void showItemMenu(View anchor) {
		// INVALID_POSITION means the anchor is not a row of the list, so no menu is shown.
		int pos = listView.getPositionForView(anchor);
		if (pos != ListView.INVALID_POSITION) {
			ListPopup menu = new ListPopup(getActivity());
			menu.setListener(this);
			populateMenu(menu, pos);
			menu.show(anchor);
		}
	}

	public void submitServer(ServerInfo server) {
		// arg1 -1 marks the position as unknown, so saveServer locates the server by equality or
		// appends it.
		handler.obtainMessage(3, -1, 0, server).sendToTarget();
	}

	public void editServer(int pos, ServerInfo server) {
		if (server.host.equals("remote")) {
			editRemoteServer(pos, server);
		} else if (server.host.equals("static")) {
			editStaticServer(pos, server);
		}
	}

	public void removeServer(ServerInfo server) {
		// Lookup is by equality. Only an actual removal triggers the refresh, the save and the
		// callback.
		if (servers.remove(server)) {
			adapter.notifyDataSetChanged();
			serverStore.saveServers(getActivity(), servers);
			listener.onServerListChanged(this);
		}
	}

	public void reloadServers() {
		// Replaces the list reference with a freshly loaded one, discarding unsaved in-memory
		// changes.
		servers = serverStore.loadServers(getActivity());
		adapter.notifyDataSetChanged();
		listener.onServerListChanged(this);
	}

	private void clearSavedCredentials(ServerInfo server) {
		// The profile is looked up by host type and key. A null result means there is nothing to
		// clear.
		SharedPreferences profile = serverStore.getPreferencesFor(getActivity(), server.host, server.key);
		if (profile != null) {
			SharedPreferences.Editor profileEditor = profile.edit();
			profileEditor.remove("username");
			profileEditor.remove("password");
			profileEditor.remove("remember");
			profileEditor.commit();
		}
	}

    private void validateServer(int pos, ServerInfo server) {
    	// Local servers and servers that already have a name are saved without a connection test.
    	if (server.host.equals("local") || server.name != null && server.name.length() > 0) {
    		saveServer(pos, server);
    	} else {
			// Only one test runs at a time; a submission arriving while one is running is dropped.
			if (testTask == null || testTask.getStatus() != AsyncTask.Status.RUNNING) {
				testTask = new ServerTestTask(this, pos, server);
				testTask.execute();
			}
    	}
    }

    final void saveServer(int pos, ServerInfo server) {
		// The display name is recomputed on every save.
		server.name = TextFormat.getServerName(getActivity(), server);
		// Example: pos -1 with a server not in the list gives indexOf -1, so the server is
		// appended. pos stays negative, so the callback fires. Replacing an existing entry skips
		// the callback.
		if (pos < 0) pos = servers.indexOf(server);
		if (pos < 0) {
			servers.add(server);
		} else {
			servers.set(pos, server);
		}
		adapter.notifyDataSetChanged();
		serverStore.saveServers(getActivity(), servers);
		listView.requestFocus();
		if (pos < 0) listener.onServerListChanged(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 1 is a remote PIN edit, 2 a static host/port edit, 3 a direct submission, and 4 a
		// save confirmed after a failed test. Other codes return false, so the Handler processes
		// them as unhandled.
		if (msg.what == 1) {
			Bundle args = msg.getData();
        	ServerInfo server = new ServerInfo();
        	server.host = "remote";
        	server.key = args.getString("pin");
        	validateServer(msg.arg1, server);
        	return true;
        } else if (msg.what == 2) {
        	Bundle args = msg.getData();
        	ServerInfo server = new ServerInfo();
        	server.host = "static";
        	// Example: host "h" and port "80" give key "h:80", the form editStaticServer splits
        	// again.
        	server.key = args.getString("host") + ':' + args.getString("port");
        	validateServer(msg.arg1, server);
        	return true;
		} else if (msg.what == 3) {
        	validateServer(msg.arg1, (ServerInfo)msg.obj);
        	return true;
		} else if (msg.what == 4) {
        	Bundle args = msg.getData();
        	ServerInfo server = new ServerInfo();
        	server.name = args.getString("name");
        	server.host = args.getString("type");
        	server.key = args.getString("uri");
			saveServer(msg.arg1, server);
        	return true;
        }
		return false;
	}

}
