/*
 * Runs a join attempt on its own thread. It makes the public room current and active, starts a
 * device search, and blocks on lock until another thread calls wake(). It then asks each
 * identified, chat-enabled Peer in the search results through owner.awaitResponse until one
 * accepts. That peer is sent a #JOIN# message naming the local address and the public room id. If
 * none accepts, a notice is added to the public room; any exception ends the attempt silently.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.LocalDevice;

/**
 * Tries to join the public lounge through the first chat peer that accepts.
 */
public final class LoungeJoiner implements Runnable {

    private ChatController owner;
    private ChatHub session;
    /**
     * Checked between devices, so cancel() stops the loop before the next peer but not during
     * awaitResponse.
     */
    private volatile boolean cancelled;
    private boolean finished = false;

    // lock object that keeps the thread waiting until wake() is called
    private volatile Object lock;

    public LoungeJoiner(ChatController owner) {
        this.session = ChatController.getSession();  // get session to get the public chat room and local service
        this.owner = owner;
        lock = new Object();
    }

    public final void cancel() {
        cancelled = true;
    }

    public final void run() {

        boolean joined = false;

        ChatController.setCurrentRoom(session.getPublicRoom());
        session.getPublicRoom().activate();

        try {
            owner.search.startSearch();

            // wait until we are woken up
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (java.lang.InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

            Vector devices = owner.search.getDevices();

            int i = 0;

            while (!cancelled && !joined && i < devices.size()) {
                if ((devices.elementAt(i) instanceof Peer)) {
                    Peer neighbour;
                    neighbour = (Peer)devices.elementAt(i);
                    if (neighbour.isIdentified()) {
                        if (neighbour.isChatEnabled()) {
                            joined = owner.awaitResponse(neighbour);
                            if (joined) {
                              neighbour.getChatThread().send("#JOIN#from:" + session.getLocalService().getAddress()
                                        + "|" + "to:" + session.getPublicRoom().getRoomId() + "|");
                            }
                        }
                    }
                }

                i++;
            }

            ChatController.setCurrentRoom(session.getPublicRoom());
            if (!joined) {
                session.getPublicRoom().addAction("", 0, "There's nobody in the public lounge.");
                ChatController.canvas.repaint();
            }

        // Reached whether or not a peer accepted, but skipped if anything above threw.
        session.getLocalService().getServiceRecord().setAttributeValue(0x0301, new DataElement(DataElement.STRING, "YES"));
        LocalDevice.getLocalDevice().updateRecord(session.getLocalService().getServiceRecord());

      } catch (Exception ex) {

      }
      finished = true;
    }

    /**
     * notify only releases a thread already waiting in run(); a call made before run() reaches
     * wait() does not carry over.
     */
    public final void wake() {
        synchronized (lock) {
            lock.notify();

    }
  }
}
