package mobi.mivino.vega.api;

import upnp.soap.Device;
import upnp.soap.UpnpService;

/**
 * The Vega service of a found device; its state variables Name, Address and Port tell the
 * server's name and where it listens.
 */
class ServiceActions
{
    final UpnpService service;

    ServiceActions(final UpnpService service) {
        this.service = service;
    }

    /**
     * A "local" server keyed by the device's UDN. The address is the one the device answered from
     * when it is among its Address values, else the first; the port is the first Port value, else
     * the range's minimum.
     */
    ServerInfo toServerInfo(final Device device) {
        final ServerInfo info = new ServerInfo();
        info.host = "local";
        info.key = device.udn;
        final String[] names = new NameRecord(this).names;
        info.name = (names != null && names.length > 0) ? names[0] : device.name;
        final String[] addresses = new AddressRecord(this).addresses;
        if (addresses != null && addresses.length > 0) {
            info.localAddress = addresses[0];
            for (final String address : addresses) {
                if (address.equals(device.address.getHostAddress())) {
                    info.localAddress = address;
                }
            }
        }
        final PortRecord ports = new PortRecord(this);
        if (ports.ports != null && ports.ports.length > 0) {
            info.localPort = Integer.parseInt(ports.ports[0]);
        } else if (ports.range != null) {
            info.localPort = ports.range.minimum;
        }
        return info;
    }
}
