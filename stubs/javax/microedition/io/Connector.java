// Stand-in for the phone's javax.microedition.io.Connector: open(String) only, handed to BlueCove.
// BlueCove's emulator fails every send on an L2CAP server connection whose URL names no
// TransmitMTU, so L2CAP server URLs get L2CAP's default of 672.
package javax.microedition.io;

import java.io.IOException;

public class Connector {
	public static Connection open(String url) throws IOException {
		if (url.startsWith("btl2cap://localhost:") && url.indexOf("TransmitMTU=") < 0)
			url += ";TransmitMTU=672";
		return com.intel.bluetooth.MicroeditionConnector.open(url);
	}
}
