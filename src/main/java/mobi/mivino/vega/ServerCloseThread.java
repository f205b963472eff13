/*
 * Logs a server client out on its own thread so the caller does not wait; an IOException from the
 * logout is ignored.
 */
package mobi.mivino.vega;

import java.io.IOException;

import mobi.mivino.vega.api.VegaClient;

class ServerCloseThread extends Thread {
    final SettingsManager manager;
    final VegaClient server;
    
    ServerCloseThread(SettingsManager mgr, VegaClient client) {
        manager = mgr;
        server = client;
    }
    
    @Override
    public void run() {
        try {
            server.logout();
        } catch (IOException e) {
        }
    }
}
