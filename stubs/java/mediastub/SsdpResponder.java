// Stand-in for the real media server (which can't be had here): the stand-in server's discovery
// responder. It answers SSDP M-SEARCH on a given UDP host:port with the LOCATION of a UPnP device
// description that it serves itself over HTTP on 127.0.0.1, and serves the service's SCPD, whose
// state variables Name, Address and Port tell api/DiscoveryManager the server's name and address.
package mediastub;

import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class SsdpResponder implements Closeable, Runnable {
    /** The same types as api/DiscoveryManager.DEVICE_TYPE and SERVICE_TYPE. */
    static final String DEVICE_TYPE = "urn:mivino-mobi:device:VegaServer:1";
    static final String SERVICE_TYPE = "urn:mivino-mobi:service:VegaServer:1";
    /** Seconds an answer stays valid; the client searches every 10 s and drops a server silent this long. */
    static final int MAX_AGE = 30;

    private final DatagramSocket socket;
    private final HttpServer http;
    private final String udn;
    private final String location;

    private SsdpResponder(DatagramSocket socket, HttpServer http, String udn) {
        this.socket = socket;
        this.http = http;
        this.udn = udn;
        this.location = "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    /**
     * Answers M-SEARCH on ssdpAddress:ssdpPort (port 0 picks a free one, see getPort) for the server
     * named name that listens on serverAddress (one address, or several joined by ',') and
     * serverPort. udn is the device's UDN, "uuid:..."; the client keys the server by it.
     */
    public static SsdpResponder start(String ssdpAddress, int ssdpPort, String name, String serverAddress, int serverPort,
            String udn) throws IOException {
        String addresses = "";
        for (String address : serverAddress.split(",")) {
            addresses += "<allowedValue>" + escape(address.trim()) + "</allowedValue>";
        }
        byte[] description = ("<?xml version=\"1.0\"?>\r\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>" + escape(name) + "</friendlyName>"
                + "<manufacturer>mediastub</manufacturer><modelName>Vega stand-in server</modelName>"
                + "<UDN>" + escape(udn) + "</UDN><serviceList><service><serviceType>" + SERVICE_TYPE + "</serviceType>"
                + "<serviceId>urn:mivino-mobi:serviceId:VegaServer</serviceId><SCPDURL>/scpd.xml</SCPDURL>"
                + "<controlURL>/control</controlURL><eventSubURL>/event</eventSubURL></service></serviceList>"
                + "</device></root>\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] scpd = ("<?xml version=\"1.0\"?>\r\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><serviceStateTable>"
                + "<stateVariable sendEvents=\"no\"><name>Name</name><dataType>string</dataType>"
                + "<allowedValueList><allowedValue>" + escape(name) + "</allowedValue></allowedValueList></stateVariable>"
                + "<stateVariable sendEvents=\"no\"><name>Address</name><dataType>string</dataType>"
                + "<allowedValueList>" + addresses + "</allowedValueList></stateVariable>"
                + "<stateVariable sendEvents=\"no\"><name>Port</name><dataType>ui2</dataType><allowedValueRange>"
                + "<minimum>" + serverPort + "</minimum><maximum>" + serverPort + "</maximum><step>1</step>"
                + "</allowedValueRange></stateVariable></serviceStateTable></scpd>\r\n").getBytes(StandardCharsets.UTF_8);

        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ssdpAddress), ssdpPort));
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        serve(http, "/description.xml", description);
        serve(http, "/scpd.xml", scpd);
        http.start();
        SsdpResponder responder = new SsdpResponder(socket, http, udn);
        Thread thread = new Thread(responder, "mediastub ssdp");
        thread.setDaemon(true);
        thread.start();
        return responder;
    }

    private static void serve(HttpServer http, String path, byte[] body) {
        http.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** The UDP port searched. */
    public int getPort() {
        return socket.getLocalPort();
    }

    /** Answers each M-SEARCH whose ST names this device, its type or service type, or ssdp:all. */
    @Override
    public void run() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                continue;
            }
            String[] lines = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\r\n");
            String st = null;
            boolean discover = false;
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon <= 0) continue;
                String header = lines[i].substring(0, colon).trim().toUpperCase(Locale.ROOT);
                String value = lines[i].substring(colon + 1).trim();
                if (header.equals("ST")) st = value;
                if (header.equals("MAN")) discover = value.equals("\"ssdp:discover\"");
            }
            if (!lines[0].startsWith("M-SEARCH * HTTP/1.1") || !discover || st == null) continue;
            // UPnP lets a device wait up to MX seconds before answering; one stand-in answers at once.
            for (String target : new String[] { "upnp:rootdevice", udn, DEVICE_TYPE, SERVICE_TYPE }) {
                if (!st.equals("ssdp:all") && !st.equals(target)) continue;
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=" + MAX_AGE + "\r\n"
                        + "DATE: " + DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)) + "\r\n"
                        + "EXT:\r\nLOCATION: " + location + "\r\n"
                        + "SERVER: " + System.getProperty("os.name") + "/" + System.getProperty("os.version") + " UPnP/1.0 mediastub/1.0\r\n"
                        + "ST: " + target + "\r\nUSN: " + (target.equals(udn) ? udn : udn + "::" + target) + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8);
                try {
                    socket.send(new DatagramPacket(answer, answer.length, packet.getAddress(), packet.getPort()));
                } catch (IOException e) {
                    System.err.println("mediastub: ssdp answer failed: " + e);
                }
            }
        }
    }

    /** Stops answering and serving the descriptions. */
    @Override
    public void close() {
        socket.close();
        http.stop(0);
    }
}
