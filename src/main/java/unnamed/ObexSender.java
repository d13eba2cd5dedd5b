package unnamed;

import java.io.OutputStream;

import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;

/**
 * Sends a text message to a peer over OBEX.
 */
public final class ObexSender implements Runnable {
    private Peer buddy;
    private String message;
    private ChatController owner;

    public ObexSender(Peer buddy, String msg, ChatController owner) {
        this.buddy = buddy;
        this.message = msg;
        this.owner = owner;
    }

    /**
     * One OBEX PUT per message. The text plus ".txt" is the object NAME, and LENGTH is the byte
     * count of getBytes() in the default encoding: "hi" gives 2.
     */
    public final void run() {
        ClientSession cSession = null;
        HeaderSet hSet;
        String address;
        Operation putOperation = null;
        OutputStream out = null;
        byte[] content;
        Long length;
        try {
            // Open the OBEX connection with the buddy
            address = buddy.getServiceRecord().getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);

            cSession = (ClientSession)Connector.open(address);
            cSession.connect(null);

            // Fill in the headers
            hSet = cSession.createHeaderSet();
            hSet.setHeader(HeaderSet.TYPE, "text/plain");
            hSet.setHeader(HeaderSet.NAME, message + ".txt");
            content = message.getBytes();
            length = new Long(content.length);
            hSet.setHeader(HeaderSet.LENGTH, length);
            // Put operation initialized
            putOperation = cSession.put(hSet);

            putOperation.sendHeaders(hSet);
            out = putOperation.openOutputStream();
            out.write(content);
            out.flush();
            out.close();
            putOperation.close();
            cSession.disconnect(null);
            cSession.close();
        } catch (Exception ex) {      
      // Any failure while connecting or sending closes what was opened, queues the buddy in
      // pending invites and switches to screen 14.
      try { if (out != null) out.close(); } catch (Exception e) { }
      try { if (putOperation != null) putOperation.close(); } catch (Exception e) { }
      try { if (cSession != null) cSession.close(); } catch (Exception e) { }
      ChatController.canvas.getController().getPendingInvites().addElement(buddy);
      ChatController.canvas.showScreen(14);
        }
    }
}
