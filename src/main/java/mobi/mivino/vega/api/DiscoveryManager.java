package mobi.mivino.vega.api;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import upnp.soap.ControlPoint;
import upnp.soap.Device;
import upnp.soap.DeviceCallback;

/**
 * Finds Vega servers on the local network over SSDP/UPnP and tells its listeners of each server
 * found and lost. The address searched is the system property SEARCH_ADDRESS_PROPERTY
 * ("host:port"), by default 127.0.0.1:1900 (this machine; the SSDP multicast group on a real
 * network is 239.255.255.250:1900).
 */
public class DiscoveryManager implements DeviceCallback {
    public static final String SEARCH_ADDRESS_PROPERTY = "vega.ssdp.address";
    static final String DEFAULT_SEARCH_ADDRESS = "127.0.0.1:1900";
    /** The UPnP device and service types a Vega server announces. */
    public static final String DEVICE_TYPE = "urn:mivino-mobi:device:VegaServer:1";
    public static final String SERVICE_TYPE = "urn:mivino-mobi:service:VegaServer:1";

    private final ControlPoint controlPoint;
    private final ArrayList<DiscoveryListener> listeners = new ArrayList<DiscoveryListener>();
    /** Servers found and not lost, by device UDN. */
    private final LinkedHashMap<String, ServerInfo> servers = new LinkedHashMap<String, ServerInfo>();

    /** Starts searching at once; does network work, so call it off the UI thread. */
    public DiscoveryManager() throws IOException {
        final String address = System.getProperty(SEARCH_ADDRESS_PROPERTY, DEFAULT_SEARCH_ADDRESS);
        final int colon = address.lastIndexOf(':');
        controlPoint = new ControlPoint(this, DEVICE_TYPE, SERVICE_TYPE, InetAddress.getByName(address.substring(0, colon)),
                Integer.parseInt(address.substring(colon + 1)));
    }

    /** Adds listener once, and tells it of the servers already found. */
    public void addListener(DiscoveryListener listener) {
        final ArrayList<ServerInfo> known;
        synchronized (this) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            known = new ArrayList<ServerInfo>(servers.values());
        }
        for (ServerInfo server : known) {
            listener.onDiscovered(server.copy());
        }
    }

    public synchronized void removeListener(DiscoveryListener listener) {
        listeners.remove(listener);
    }

    /** Stops searching and fetching descriptions. */
    public void stop() {
        controlPoint.stop();
    }

    public void onDeviceAdded(Device root) {
        final ServerInfo server = new ServiceActions(root.service).toServerInfo(root);
        final ArrayList<DiscoveryListener> targets;
        synchronized (this) {
            servers.put(root.udn, server);
            targets = new ArrayList<DiscoveryListener>(listeners);
        }
        for (DiscoveryListener listener : targets) {
            listener.onDiscovered(server.copy());
        }
    }

    public void onDeviceRemoved(Device root) {
        final ServerInfo server;
        final ArrayList<DiscoveryListener> targets;
        synchronized (this) {
            server = servers.remove(root.udn);
            targets = new ArrayList<DiscoveryListener>(listeners);
        }
        if (server != null) {
            for (DiscoveryListener listener : targets) {
                listener.onLost(server.copy());
            }
        }
    }
}
