package unnamed;

/**
 * Sends "#ALIVE?#" through the chat thread once a second while it is running.
 */
public final class KeepAliveThread implements Runnable {
    private Thread thread;
    private ChatThread model;

    private volatile boolean running = false;

    public KeepAliveThread(ChatController controller, ChatThread model) {
        this.model = model;
        thread = new Thread(this);
        // start immediately
        thread.start();
    }

    public final void run() {
        running = true;
        // Sends only while model.isRunning(). Otherwise the loop checks again at once, with no
        // sleep, until stop() is called.
        while (running) {
            if (model.isRunning()) {
                try { Thread.sleep(1000); } catch (InterruptedException ie) {}
                model.send("#ALIVE?#");
            }
        }
    }

    final void stop() {
        running = false;
    }
}
