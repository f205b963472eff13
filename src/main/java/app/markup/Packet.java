package app.markup;

/**
 * One prebuilt datagram payload.
 */
public class Packet {
	private final byte[] data;

	public Packet(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
