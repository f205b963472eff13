/*
 * Declares what a host activity hears from the server list: list changes and selections.
 */
package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

import mobi.mivino.vega.api.ServerInfo;

public interface ServerListCallbacks {
	
	public void onServerListChanged(Fragment fragment);

	public void onServerSelected(Fragment fragment, ServerInfo info);
	
}
