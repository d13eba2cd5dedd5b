// Launcher for BlueCove 2.1.0's emulated air (com.intel.bluetooth.emu.EmuServer) with one change.
// The emulator checks each new link with Device.getConnectionBuffer(long, String), and when the
// device has no link to that device and port yet, which is so for every new link, it empties the
// device's whole connection table: a phone dropped every link it held as soon as it opened another
// ("No such connection N" on its next send). A real phone keeps them. Here each device gets a
// connection table whose clear() keeps the links; all else is BlueCove's own.
package emuair;

import java.lang.reflect.Field;
import java.util.Hashtable;

import com.intel.bluetooth.emu.EmuServer;

public class EmuAir {

	public static void main(String[] args) throws Exception {
		keepLinks();
		EmuServer.main(args);
	}

	/** Gives each device made from now on a connection table that keeps its links. */
	public static void keepLinks() throws Exception {
		Field devices = Class.forName("com.intel.bluetooth.emu.DeviceManagerServiceImpl").getDeclaredField("devices");
		devices.setAccessible(true);
		devices.set(null, new Hashtable() {
			public synchronized Object put(Object address, Object device) {
				try {
					Field connections = device.getClass().getDeclaredField("connections");
					connections.setAccessible(true);
					connections.set(device, new Hashtable() {
						public void clear() {
						}
					});
				}
				catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return super.put(address, device);
			}
		});
	}
}
