/*
 * Callback with one method each for a root Device being added or removed.
 */
package upnp.soap;

public interface DeviceCallback {

	public void onDeviceAdded(Device root);
	
	public void onDeviceRemoved(Device root);
}
