package mobi.mivino.vega.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds where a saved server listens. ServerInfo.host holds its type and key its address:
 * "static" servers have "address:port" as key, "local" ones (found on this network) their
 * localAddress and localPort, and "remote" ones a 12-digit PIN that the locator service turns
 * into an address and port. The locator is at the system property "vega.locator" ("host:port",
 * by default 127.0.0.1:8080, where runs start the stand-in server that answers it).
 */
public class ServerLocator {

    public static VegaClient connectTo(Context context, ServerInfo info, boolean featureEnabled) throws IOException {
        // featureEnabled is VegaFeature 6, which no feature provider here turns on, and nothing
        // tells what it changes, so it is not used.
        String address = info.localAddress;
        int port = info.localPort;
        if (info.host.equals("static")) {
            String[] parts = info.key.split(":");
            address = parts[0];
            port = Integer.parseInt(parts[1]);
        } else if (info.host.equals("remote")) {
            String[] locator = System.getProperty("vega.locator", "127.0.0.1:8080").split(":");
            try {
                JSONObject send = new JSONObject();
                send.put("action", "locate");
                send.put("pin", info.key);
                JSONObject result = new JsonHttpClient(locator[0], Integer.parseInt(locator[1]), "/")
                        .request("/locate", send, false, false);
                address = result.getString("address");
                port = result.getInt("port");
            } catch (JSONException e) {
                throw new IOException("json: " + e.getMessage());
            }
        }
        return new VegaClient(address, port, info);
    }

    public static VegaClient connect(String host, String key) throws IOException {
        ServerInfo info = new ServerInfo();
        info.host = host;
        info.key = key;
        return connectTo(null, info, false);
    }

    /**
     * "local" for a server on this network (loopback, site-local or link-local address), else
     * "mobile" on a mobile data connection and "remote" on any other.
     */
    public static String getNetworkType(Context context, String baseUrl) {
        try {
            InetAddress address = InetAddress.getByName(baseUrl);
            if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()) {
                return "local";
            }
        } catch (Exception e) {
            // not resolvable here (or not on this thread): not known to be local
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "remote";
    }
}
