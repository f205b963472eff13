/*
 * Forwards discovery callbacks to the owner's handler as messages, with what 1 for a found server
 * and 2 for a lost one and the ServerInfo as obj. Events are dropped while the owner has no server
 * list.
 */
package mobi.mivino.vega.fragment;

import mobi.mivino.vega.api.DiscoveryListener;
import mobi.mivino.vega.api.ServerInfo;

class ServerEventRelay implements DiscoveryListener {

    final VegaLocalServerList owner;

    ServerEventRelay(VegaLocalServerList owner) {
        this.owner = owner;
    }

    public void onDiscovered(ServerInfo server) {
        if (owner.servers != null) {
            owner.handler.sendMessage(
                owner.handler.obtainMessage(1, server));
        }
    }

    public void onLost(ServerInfo server) {
        if (owner.servers != null) {
            owner.handler.sendMessage(
                owner.handler.obtainMessage(2, server));
        }
    }
}
