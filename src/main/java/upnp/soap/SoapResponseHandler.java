/*
 * Turns the HTTP reply to a SOAP action into a result code and named output values, then reports
 * both to the listener in the request state. Only 200 and 500 bodies are parsed, walking Envelope
 * and Body to the action's Response element, whose children become arguments, or to Fault, detail
 * and UPnPError, where errorCode is read.
 */
package upnp.soap;

import app.markup.Element;
import app.markup.MarkupParser;
import app.markup.ResponseHandler;
import java.util.jar.Attributes;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

class SoapResponseHandler
	implements
		ResponseHandler
{

	final UpnpService service;

	SoapResponseHandler ( UpnpService service )
	{
		this.service = service;
	}

	@Override
	public void handleResponse ( HttpResponse response, HttpRequest request, Object userData )
	{
		final Attributes response_args = new Attributes();
		// userData must be the RequestState sent with the request.
		final RequestState state = (RequestState) userData;
		final byte[] bytes = UpnpService.readResponseBody( this.service, response );
		// Decoded with the platform default charset.
		final String body = new String( bytes );

		// -1 marks a missing response and ends in the default case.
		int code = -1;
		if ( response != null ) code = response.getStatusLine().getStatusCode();

		switch ( code )
		{
		case HttpStatus.SC_OK:
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
		{
			Element tag = MarkupParser.parseTags( body.toCharArray(), 0, body.length() );
			MarkupParser.checkNesting( tag );
			// walk Envelope/Body looking for the action response or a UPnP fault
			while ( tag != null )
			{
				// Each level skips siblings with closeNext until the wanted name appears, then
				// steps in with next.
				if ( tag.name.equals( "Envelope" ) )
				{
					tag = tag.next;
					while ( tag != null )
					{
						if ( tag.name.equals( "Body" ) )
						{
							tag = tag.next;
							while ( tag != null )
							{
								if ( tag.name.equals( state.actionName + "Response" ) )
								{
									// A Response whose next tag is its own close tag yields no
									// arguments and ends the walk.
									if ( tag.next != tag.closeTag )
									{
										for ( tag = tag.next; tag != null; tag = tag.closeNext )
										{
											final String name = tag.name;
											final String value = UpnpService.readElementText( this.service, tag );
											// putValue throws IllegalArgumentException for names
											// that are not valid manifest attribute names.
											response_args.putValue( name, value );
										}
									}
									else tag = null;
									// Finding the Response means success, so an HTTP 200 is
									// reported as 0.
									code = 0;
								}
								else if ( tag.name.equals( "Fault" ) )
								{
									tag = tag.next;
									while ( tag != null )
									{
										if ( tag.name.equals( "detail" ) )
										{
											tag = tag.next;
											while ( tag != null )
											{
												if ( tag.name.equals( "UPnPError" ) )
												{
													// Only errorCode is read; without one, an HTTP 500
													// stays the reported code.
													for ( tag = tag.next; tag != null; tag = tag.closeNext )
													{
														if ( tag.name.equals( "errorCode" ) )
														{
															final String text = UpnpService.readElementText( this.service, tag );
															// A UPnP errorCode replaces the HTTP status as the
															// reported code; one that is not a number leaves it.
															try
															{
																code = Integer.parseInt( text );
															}
															catch ( NumberFormatException e )
															{
															}
														}
													}
												}
												else tag = tag.closeNext;
											}
										}
										else tag = tag.closeNext;
									}
								}
								else tag = tag.closeNext;
							}
						}
						else tag = tag.closeNext;
					}
				}
				else tag = tag.closeNext;
			}
			break;
		}
		default:
			// For example, a 404 or a null response is reported as -1 with no arguments.
			code = -1;
			break;
		}

		// With no listener the result is dropped.
		if ( state.listener != null )
		{
			state.listener.onActionResponse( state.actionName, code, response_args, state.requestArgs, state.userData );
		}
	}

}
