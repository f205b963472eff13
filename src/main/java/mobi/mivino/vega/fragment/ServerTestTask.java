/*
 * Checks a server in the background behind a progress dialog, then either saves the server info it
 * reports or shows an error for the entry at index.
 */
package mobi.mivino.vega.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;

import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.api.ServerInfo;
import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;

class ServerTestTask extends AsyncTask<Void, Integer, ServerInfo> {

	final VegaSavedServerList list;
	
	ProgressDialog progressDialog;
	
	int index;
	
	ServerInfo server;
	
	ServerTestTask(VegaSavedServerList list, int index, ServerInfo server) {
		this.list = list;
		this.index = index;
		this.server = server;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(list.getActivity(), list.getString(StringIds.title_test_server),
				list.getString(StringIds.msg_resolving));
	}
	
	@Override
	protected ServerInfo doInBackground(Void... params) {
		try {
			VegaClient client = ServerLocator.connect(server.host, server.key);
			// Progress 1 marks the step after locating, switching the dialog text from resolving
			// to testing.
			publishProgress(1);
			client.connect(true);
			return client.getServer();
		}
		catch (IOException e) {
			// Any IOException becomes a null result, which onPostExecute turns into
			// showServerError.
			return null;
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (values[0] == 1) {
			progressDialog.setMessage(list.getString(StringIds.msg_testing));
		}
	}
	
	@Override
	protected void onPostExecute(ServerInfo result) {
		// A null listener means the list is detached, so the result is dropped; dismiss is skipped
		// once the activity is finishing.
		if (list.listener != null) {
			if (!list.getActivity().isFinishing())
				progressDialog.dismiss();
			if (result == null) {
				list.showServerError(index, server);
			}
			else {
				list.saveServer(index, result);
			}
		}
	}
	
}
