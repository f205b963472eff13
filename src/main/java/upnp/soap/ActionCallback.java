package upnp.soap;

import java.util.jar.Attributes;

/**
 * Receives the result of a SOAP action: code 0 on success, a UPnP error code, an HTTP status, or -1
 * without a usable reply.
 */
interface ActionCallback
{

	public void onActionResponse ( String actionName, int code, Attributes responseArgs, Object requestArgs, Object userData );

}
