package unnamed;

import javax.bluetooth.L2CAPConnection;
import javax.microedition.io.Connector;

/**
 * Establishes the underlying connection to a radio service, before returning to UI code.  This helps prevent the UI
 * from blocking for an extended period on what can be quite an unwieldy operation.
 *
 */
public final class ConnectThread implements Runnable {
	
	private ChatController midlet;
	private Peer peer;
	
	public ConnectThread(final ChatController m, final Peer conn) {
		this.midlet = m;
		this.peer = conn;
		
		Thread c = new Thread(this);
		c.start();
	}
	
	
	public final void run() {
		int attempts = 1;
		while (attempts > 0) {
			if(peer.getConnection() == null) {
				try {
					L2CAPConnection conn = (L2CAPConnection)Connector.open(peer.getUrl());
					peer.setConnection(conn);
					midlet.openChatThread(peer);
					midlet.wakeWaiter();
					break;
				}
				catch (Exception ioe) {
				}
			}
			attempts--;
		}
		
		if (attempts == 0) { // this pokes the UI thread to resume.
			midlet.wakeWaiter();
		}
	}

}
