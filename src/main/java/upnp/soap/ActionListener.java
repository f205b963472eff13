/*
 * Handler that only keeps a final reference to its UpnpService.
 */
package upnp.soap;

import app.markup.Handler;

class ActionListener
	implements
		Handler
{

	final UpnpService service;

	ActionListener ( UpnpService service )
	{
		this.service = service;
	}

}
