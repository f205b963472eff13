package upnp.soap;

/**
 * What a SOAP action request carries to its SoapResponseHandler.
 */
class RequestState
{

	String actionName;
	ActionCallback listener;
	Object requestArgs;
	Object userData;

}
