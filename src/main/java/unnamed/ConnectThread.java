package unnamed;

import javax.bluetooth.L2CAPConnection;
import javax.microedition.io.Connector;

/**
 * Establishes the underlying connection to a radio service, before returning to UI code.  This helps prevent the UI
 * from blocking for an extended period on what can be quite an unwieldy operation.
 *
 */
public final class ConnectThread implements Runnable {
	
	private ChatController controller;
	private Peer peer;
	
	public ConnectThread(final ChatController controller, final Peer peer) {
		this.controller = controller;
		this.peer = peer;
		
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
					controller.openChatThread(peer);
					controller.wakeWaiter();
					break;
				}
				catch (Exception ioe) {
					peer.setChatThread(null); // no link, so an earlier chat's thread has ended
				}
			}
			attempts--;
		}
		
		if (attempts == 0) { // this pokes the UI thread to resume.
			controller.wakeWaiter();
		}
	}

}
