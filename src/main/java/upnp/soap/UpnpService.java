package upnp.soap;

import android.util.Log;

import app.markup.Element;
import app.markup.MarkupParser;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * One service of a device: its state-variable table, read from the service's SCPD, and the
 * control point whose socket its packets go out through.
 */
public class UpnpService
{

	public final StateTable stateTable = new StateTable();
	final ControlPoint controlPoint;

	UpnpService ( ControlPoint controlPoint )
	{
		this.controlPoint = controlPoint;
	}

	/**
	 * from names the local address to send from; the control point's one socket is bound on all of
	 * them, so every packet goes out through it.
	 */
	void sendPacket ( DatagramPacket packet, InetAddress from )
	{
		try
		{
			this.controlPoint.socket.send( packet );
		}
		catch ( IOException e )
		{
			Log.w( "upnp", "send to " + packet.getAddress() + " failed", e );
		}
	}

	/**
	 * The body of the reply; empty for a null response, one without a body, or one that cannot be
	 * read.
	 */
	static byte[] readResponseBody ( UpnpService service, HttpResponse response )
	{
		try
		{
			if ( response != null && response.getEntity() != null ) return EntityUtils.toByteArray( response.getEntity() );
		}
		catch ( IOException e )
		{
			Log.w( "upnp", "reading a reply failed", e );
		}
		return new byte[0];
	}

	/**
	 * The trimmed text inside an opening element with the XML entities decoded, or null when it has
	 * no closer.
	 */
	static String readElementText ( UpnpService service, Element element )
	{
		final String[] text = new String[1];
		MarkupParser.extractInnerText( element, text );
		if ( text[0] == null ) return null;
		return text[0].trim().replace( "&lt;", "<" ).replace( "&gt;", ">" ).replace( "&quot;", "\"" ).replace( "&apos;", "'" )
				.replace( "&amp;", "&" );
	}

}
