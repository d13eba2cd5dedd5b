package unnamed;

/**
 * Sends "#ALIVE?#" through the chat thread once a second while it is running.
 */
public final class KeepAliveThread implements Runnable {
    private Thread thread;
    private ChatThread chatThread;

    private volatile boolean running = false;

    public KeepAliveThread(ChatController controller, ChatThread chatThread) {
        this.chatThread = chatThread;
        thread = new Thread(this);
        // start immediately
        thread.start();
    }

    public final void run() {
        running = true;
        // Sends only while chatThread.isRunning(). Otherwise the loop checks again at once, with no
        // sleep, until stop() is called.
        while (running) {
            if (chatThread.isRunning()) {
                try { Thread.sleep(1000); } catch (InterruptedException ie) {}
                chatThread.send("#ALIVE?#");
            }
        }
    }

    final void stop() {
        running = false;
    }
}
