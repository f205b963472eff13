/*
 * Handler that only keeps a final reference to its UpnpService.
 */
package upnp.soap;

import app.markup.Handler;

class ServiceListener
	implements
		Handler
{

	final UpnpService service;

	ServiceListener ( UpnpService service )
	{
		this.service = service;
	}

}
