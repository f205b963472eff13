/*
 * Ties the fragment to the playback service's player. On connect it moves the fragment's listener
 * to the new player, syncs the playing state and, if no folder is open yet, opens the folder of
 * the current track. On disconnect it drops the player and clears the highlight.
 */
package mobi.mivino.vega.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import mobi.mivino.vega.ServiceBinder;

class MusicListServiceConnection implements ServiceConnection {

	final MusicListFragment owner;

	MusicListServiceConnection(MusicListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		if (owner.player != null) {
			owner.player.removeListener(owner);
			owner.player = null;
		}
		if (service instanceof ServiceBinder) {
			owner.player = ((ServiceBinder) service).getPlayer();
			owner.player.addListener(owner);
		}
		owner.setPlaying(owner.player != null && owner.player.isPlaying());
		if (owner.currentPath == null) {
			owner.openPlayingFolder();
		} else {
			owner.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		if (owner.player != null) {
			owner.player.removeListener(owner);
			owner.player = null;
			owner.setPlaying(false);
			owner.adapter.notifyDataSetChanged();
		}
	}
}
