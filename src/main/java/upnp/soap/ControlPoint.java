package upnp.soap;

import android.util.Log;

import app.markup.Cancelable;
import app.markup.Element;
import app.markup.MarkupParser;
import app.markup.Packet;
import app.markup.PoolThreadFactory;
import app.markup.ResponseHandler;
import app.markup.Task;
import app.markup.TaskScheduler;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Searches one address over SSDP for one device type: an M-SEARCH goes out through PacketSender
 * on a TaskScheduler at once and every SEARCH_INTERVAL ms. For each device that answers it fetches
 * the device description, then the SCPD of its service of the given type, over HTTP, and reports
 * the device to its DeviceCallback; a device that does not answer again within its max-age is
 * reported removed.
 */
public class ControlPoint
	implements
		Runnable
{

	static final int SEARCH_INTERVAL = 10000;
	static final Pattern MAX_AGE = Pattern.compile( "max-age\\s*=\\s*(\\d+)" );

	final DatagramSocket socket;
	final TaskScheduler scheduler = new TaskScheduler();
	final PoolThreadFactory threads = new PoolThreadFactory( "upnp" );
	final ExecutorService pool = Executors.newCachedThreadPool( this.threads );
	final HttpClient client;
	final DeviceCallback callback;
	final String deviceType;
	final String serviceType;
	final InetAddress searchAddress;
	final int searchPort;
	/** Stands for this control point; its service sends the searches. */
	final Device self = new Device();
	/** Devices described and reported, by UDN. */
	final ConcurrentHashMap<String, Device> devices = new ConcurrentHashMap<String, Device>();
	/** UDNs whose descriptions are being fetched. */
	final Set<String> pending = Collections.synchronizedSet( new HashSet<String>() );
	volatile boolean stopped;

	public ControlPoint ( DeviceCallback callback, String deviceType, String serviceType, InetAddress searchAddress, int searchPort )
		throws IOException
	{
		this.callback = callback;
		this.deviceType = deviceType;
		this.serviceType = serviceType;
		this.searchAddress = searchAddress;
		this.searchPort = searchPort;
		this.socket = new DatagramSocket();
		this.self.service = new UpnpService( this );
		final BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout( params, 5000 );
		HttpConnectionParams.setSoTimeout( params, 10000 );
		final SchemeRegistry registry = new SchemeRegistry();
		registry.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 80 ) );
		this.client = new DefaultHttpClient( new ThreadSafeClientConnManager( params, registry ), params );
		final Thread receiver = new Thread( this, "upnp - receiver" );
		receiver.setDaemon( true );
		receiver.start();
		search();
	}

	/** Sends one M-SEARCH now and schedules the next. */
	void search ()
	{
		if ( this.stopped ) return;
		final String message = "M-SEARCH * HTTP/1.1\r\nHOST: " + this.searchAddress.getHostAddress() + ":" + this.searchPort
				+ "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: " + this.deviceType + "\r\n\r\n";
		final Packet packet;
		try
		{
			packet = new Packet( message.getBytes( "UTF-8" ) );
		}
		catch ( UnsupportedEncodingException e )
		{
			return;
		}
		this.scheduler.schedule( new Object[] { packet, null, this.searchAddress, this.searchPort }, 1, new PacketSender( this.self ) );
		this.scheduler.schedule( this, SEARCH_INTERVAL, new SearchAgain() );
	}

	/** Reads search answers until stop. */
	@Override
	public void run ()
	{
		final byte[] buffer = new byte[2048];
		while ( !this.stopped )
		{
			final DatagramPacket packet = new DatagramPacket( buffer, buffer.length );
			try
			{
				this.socket.receive( packet );
				answered( new String( packet.getData(), 0, packet.getLength(), "UTF-8" ), packet.getAddress() );
			}
			catch ( IOException e )
			{
				if ( !this.stopped ) Log.w( "upnp", "receive failed", e );
			}
			catch ( RuntimeException e )
			{
				Log.w( "upnp", "bad search answer from " + packet.getAddress(), e );
			}
		}
	}

	/** A known device's answer renews it; a new one's description is fetched. */
	void answered ( String text, InetAddress from )
	{
		final String[] lines = text.split( "\r\n" );
		if ( !lines[0].startsWith( "HTTP/1.1 200" ) ) return;
		final HashMap<String, String> headers = new HashMap<String, String>();
		for ( int i = 1; i < lines.length; i++ )
		{
			final int colon = lines[i].indexOf( ':' );
			if ( colon > 0 ) headers.put( lines[i].substring( 0, colon ).trim().toUpperCase( Locale.ROOT ), lines[i].substring( colon + 1 ).trim() );
		}
		final String usn = headers.get( "USN" );
		final String location = headers.get( "LOCATION" );
		if ( !this.deviceType.equals( headers.get( "ST" ) ) || usn == null || location == null ) return;
		final String udn = usn.contains( "::" ) ? usn.substring( 0, usn.indexOf( "::" ) ) : usn;
		final Matcher maxAge = MAX_AGE.matcher( String.valueOf( headers.get( "CACHE-CONTROL" ) ) );
		final Device known = this.devices.get( udn );
		if ( known != null )
		{
			known.maxAge = maxAge.find() ? Integer.parseInt( maxAge.group( 1 ) ) : 1800;
			this.scheduler.schedule( known, known.maxAge * 1000, new Expiry() );
		}
		else if ( this.pending.add( udn ) )
		{
			final Device device = new Device();
			device.udn = udn;
			device.address = from;
			device.maxAge = maxAge.find() ? Integer.parseInt( maxAge.group( 1 ) ) : 1800;
			device.service = new UpnpService( this );
			get( location, new DescriptionFetched(), device );
		}
	}

	/** Finds the device of the searched type in its description and fetches its service's SCPD. */
	void described ( HttpResponse response, HttpRequest request, Object userData )
	{
		final Device device = (Device) userData;
		final Element root = parse( device.service, response );
		Element found = null;
		for ( Element e = root; e != null && found == null; e = e.next )
		{
			if ( e.kind != 0 && e.name.equals( "device" ) && this.deviceType.equals( text( device.service, child( e, "deviceType" ) ) ) ) found = e;
		}
		String scpd = null;
		if ( found != null )
		{
			device.name = text( device.service, child( found, "friendlyName" ) );
			for ( Element s = child( child( found, "serviceList" ), "service" ); s != null; s = s.closeNext )
			{
				if ( this.serviceType.equals( text( device.service, child( s, "serviceType" ) ) ) ) scpd = text( device.service, child( s, "SCPDURL" ) );
			}
		}
		if ( scpd == null || this.stopped )
		{
			this.pending.remove( device.udn );
			return;
		}
		String base = text( device.service, child( root, "URLBase" ) );
		if ( base == null || base.length() == 0 ) base = request.getRequestLine().getUri();
		get( URI.create( base ).resolve( scpd ).toString(), new ServiceFetched(), device );
	}

	/** Fills the service's state-variable table from its SCPD and reports the device. */
	void serviceDescribed ( HttpResponse response, HttpRequest request, Object userData )
	{
		final Device device = (Device) userData;
		final UpnpService service = device.service;
		final Element root = parse( service, response );
		for ( Element e = root; e != null; e = e.next )
		{
			if ( e.kind == 0 || !e.name.equals( "stateVariable" ) ) continue;
			final Element list = child( e, "allowedValueList" );
			final Element range = child( e, "allowedValueRange" );
			ArrayList<String> values = null;
			if ( list != null )
			{
				values = new ArrayList<String>();
				for ( Element v = child( list, "allowedValue" ); v != null; v = v.closeNext )
					values.add( text( service, v ) );
			}
			service.stateTable.variables.put( text( service, child( e, "name" ) ), new StateVariable( values == null ? null : values.toArray( new String[0] ),
					text( service, child( range, "minimum" ) ), text( service, child( range, "maximum" ) ), text( service, child( range, "step" ) ) ) );
		}
		if ( root != null && !this.stopped )
		{
			this.devices.put( device.udn, device );
			this.scheduler.schedule( device, device.maxAge * 1000, new Expiry() );
		}
		this.pending.remove( device.udn );
		if ( root != null && !this.stopped ) this.callback.onDeviceAdded( device );
	}

	/** Runs when a device's max-age passes without a new answer. */
	void expired ( Object value )
	{
		final Device device = (Device) value;
		if ( this.devices.remove( device.udn, device ) ) this.callback.onDeviceRemoved( device );
	}

	/** The elements of a 200 reply's markup, linked, or null when there is none or it is not well nested. */
	static Element parse ( UpnpService service, HttpResponse response )
	{
		final byte[] body = UpnpService.readResponseBody( service, response );
		if ( response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) return null;
		final String text;
		try
		{
			text = new String( body, "UTF-8" );
		}
		catch ( UnsupportedEncodingException e )
		{
			return null;
		}
		final Element root = MarkupParser.parseTags( text.toCharArray(), 0, text.length() );
		return root != null && MarkupParser.checkNesting( root ) == 0 ? root : null;
	}

	/** The first child of parent with that name, or null. */
	static Element child ( Element parent, String name )
	{
		if ( parent == null || parent.next == parent.closeTag ) return null;
		for ( Element c = parent.next; c != null; c = c.closeNext )
		{
			if ( name.equals( c.name ) ) return c;
		}
		return null;
	}

	static String text ( UpnpService service, Element element )
	{
		return element == null ? null : UpnpService.readElementText( service, element );
	}

	/** Runs an HTTP GET on a pool thread and hands the reply, null on failure, to handler. */
	void get ( String url, ResponseHandler handler, Object userData )
	{
		this.pool.execute( new Fetch( new HttpGet( url ), handler, userData ) );
	}

	/** Stops searching and fetching; the devices found are not reported removed. */
	public void stop ()
	{
		this.stopped = true;
		this.scheduler.cancelAll();
		this.socket.close();
		this.pool.shutdownNow();
		this.client.getConnectionManager().shutdown();
	}

	/** Sends the next search when the interval is over. */
	class SearchAgain
		implements
			Task
	{

		@Override
		public void execute ( Object value )
		{
			search();
		}

	}

	/** Drops a device whose max-age is over. */
	class Expiry
		implements
			Task
	{

		@Override
		public void execute ( Object value )
		{
			expired( value );
		}

	}

	/** Hands a fetched device description to described. */
	class DescriptionFetched
		implements
			ResponseHandler
	{

		@Override
		public void handleResponse ( HttpResponse response, HttpRequest request, Object userData )
		{
			described( response, request, userData );
		}

	}

	/** Hands a fetched SCPD to serviceDescribed. */
	class ServiceFetched
		implements
			ResponseHandler
	{

		@Override
		public void handleResponse ( HttpResponse response, HttpRequest request, Object userData )
		{
			serviceDescribed( response, request, userData );
		}

	}

	/** One HTTP GET; interrupting its pool thread aborts it. */
	class Fetch
		implements
			Runnable,
			Cancelable
	{

		final HttpGet request;
		final ResponseHandler handler;
		final Object userData;

		Fetch ( HttpGet request, ResponseHandler handler, Object userData )
		{
			this.request = request;
			this.handler = handler;
			this.userData = userData;
		}

		@Override
		public void run ()
		{
			HttpResponse response = null;
			ControlPoint.this.threads.track( this );
			try
			{
				response = ControlPoint.this.client.execute( this.request );
			}
			catch ( IOException e )
			{
				Log.w( "upnp", "fetching " + this.request.getURI() + " failed", e );
			}
			finally
			{
				ControlPoint.this.threads.untrackCurrent();
			}
			this.handler.handleResponse( response, this.request, this.userData );
		}

		@Override
		public void cancel ()
		{
			this.request.abort();
		}

	}

}
