// Stand-in for a plain phone without the program: on the emulated air it offers OBEX Object Push
// and prints each object it receives, its NAME header and its text.
package plainphone;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

public class PlainPhone extends ServerRequestHandler implements Runnable {

	public static void main(String[] args) {
		new PlainPhone().run();
	}

	public void run() {
		try {
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
			SessionNotifier notifier = (SessionNotifier) Connector.open(
					"btgoep://localhost:0000110500001000800000805F9B34FB;name=OBEX Object Push");
			System.out.println("Plain phone " + LocalDevice.getLocalDevice().getFriendlyName() + " ready");
			while (true)
				notifier.acceptAndOpen(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int onPut(Operation op) {
		try {
			String name = (String) op.getReceivedHeaders().getHeader(HeaderSet.NAME);
			InputStream in = op.openInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read())
				text.write(b);
			in.close();
			System.out.println("NAME: " + name);
			System.out.println("TEXT: " + text.toString());
			return ResponseCodes.OBEX_HTTP_OK;
		}
		catch (Exception e) {
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}
}
