package mobi.mivino.vega.api;

/**
 * Hears servers found and lost on the local network; called from any thread.
 */
public interface DiscoveryListener {
    public void onDiscovered(ServerInfo server);

    public void onLost(ServerInfo server);
}
