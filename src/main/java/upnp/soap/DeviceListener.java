/*
 * Handler that only keeps a final reference to its Device.
 */
package upnp.soap;

import app.markup.Handler;

class DeviceListener
	implements
		Handler
{

	final Device device;

	DeviceListener ( Device device )
	{
		this.device = device;
	}

}
