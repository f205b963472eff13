/*
 * Receives the binding to VegaMusicPlayService and hands its PlayerController to
 * MusicPlayerFragment through the fragment's player field. On connection the earlier player loses
 * the fragment as listener, then either the views are refreshed or a pending source starts with
 * the saved repeat and shuffle modes. On disconnection the listener is removed and the field
 * cleared.
 */
package mobi.mivino.vega.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import mobi.mivino.vega.ServiceBinder;

public class PlayServiceConnection implements ServiceConnection {
    final MusicPlayerFragment fragment;

    public PlayServiceConnection(MusicPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (fragment.player != null) {
            fragment.player.removeListener(fragment);
        }
        this.fragment.player = null;
        // A binder of any other type leaves player null, and the refresh shows empty views with
        // the controls disabled.
        if (!(service instanceof ServiceBinder)) {
            this.fragment.refreshUi(true);
        } else {
            this.fragment.player = ((ServiceBinder) service).getPlayer();
            this.fragment.player.addListener(fragment);
            if (fragment.pendingSource == null) {
                this.fragment.refreshUi(true);
            } else {
                // The saved modes are restored before loading, so the new playback starts with
                // them.
                fragment.restorePreferences();
                fragment.startPendingPlayback();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (fragment.player != null) {
            fragment.player.removeListener(fragment);
            this.fragment.player = null;
        }
    }
}
