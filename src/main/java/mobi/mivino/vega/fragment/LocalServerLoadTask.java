/*
 * Starts local server discovery off the UI thread. On first use it creates the owner's
 * DiscoveryManager, and it registers the owner's registry listener. It then reports the load as
 * finished with 1 and refreshes the adapter. An IOException during setup is only logged, and the
 * load still reports finished. Cancellation reports 0 instead.
 */
package mobi.mivino.vega.fragment;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import mobi.mivino.vega.api.DiscoveryManager;

class LocalServerLoadTask extends AsyncTask<Void, Object, Void> {

	final VegaLocalServerList owner;

	LocalServerLoadTask(VegaLocalServerList owner) {
		this.owner = owner;
	}

	protected Void doInBackground(Void... params) {
		return loadServers(params);
	}

	protected void onPostExecute(Void result) {
		showResult(result);
	}

	protected void onPreExecute() {
		if (owner.listener != null) {
			owner.listener.onLoadStarted(owner);
		}
	}

	protected Void loadServers(Void... params) {
		try {
			if (owner.localRegistry == null) {
				owner.localRegistry = new DiscoveryManager();
			}
			owner.localRegistry.addListener(owner.registryListener);
		} catch (IOException e) {
			Log.w("vega", e);
		}
		return null;
	}

	protected void showResult(Void dummy) {
		if (owner.listener != null) {
			owner.listener.onLoadFinished(owner, 1);
			owner.adapter.notifyDataSetChanged();
		}
	}

	protected void onCancelled() {
		if (owner.listener != null) {
			owner.listener.onLoadFinished(owner, 0);
		}
	}

}
