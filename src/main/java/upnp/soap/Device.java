package upnp.soap;

import java.net.InetAddress;

/**
 * A device found by a ControlPoint: its UDN, friendly name, the address its search answer came
 * from, and its service of the searched type.
 */
public class Device
{

	public String udn;
	public String name;
	public InetAddress address;
	public UpnpService service;
	/** Seconds its search answer stays valid (CACHE-CONTROL max-age). */
	int maxAge;

}
