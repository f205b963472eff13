/*
 * Task that unpacks a message array into a datagram and passes it, with a source address, to the
 * device's UpnpService for sending.
 */
package upnp.soap;

import app.markup.Packet;
import app.markup.Task;
import java.net.DatagramPacket;
import java.net.InetAddress;

class PacketSender
	implements
		Task
{

	final Device device;

	PacketSender ( Device device )
	{
		this.device = device;
	}

	@Override
	public void execute ( Object msg )
	{
		// msg must be an Object[] of at least four slots (packet, source address, destination
		// address, port), or a cast fails.
		final Packet packet = (Packet) ( ( (Object[]) msg )[0] );
		final InetAddress srcAddr = (InetAddress) ( (Object[]) msg )[1];
		final InetAddress dstAddr = (InetAddress) ( (Object[]) msg )[2];
		final int dstPort = (Integer) ( (Object[]) msg )[3];

		final byte[] packetData = packet.getData();
		// The whole data array is sent, starting at offset zero.
		final DatagramPacket datagram = new DatagramPacket( packetData, packetData.length, dstAddr, dstPort );
		this.device.service.sendPacket( datagram, srcAddr );
	}

}
