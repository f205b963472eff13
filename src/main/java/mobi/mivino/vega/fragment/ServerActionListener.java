/*
 * Callback contract a host implements to hear when a fragment starts loading, picks a ServerInfo,
 * and finishes loading with an int result.
 */
package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

import mobi.mivino.vega.api.ServerInfo;

public interface ServerActionListener {
	public abstract void onLoadStarted(Fragment source);

	public abstract void onServerSelected(Fragment source, ServerInfo server);

	public abstract void onLoadFinished(Fragment source, int result);
}
