/*
 * MIDlet entry point that builds the hub, canvas and controller on the first start. When bt_on is
 * set it also gives the canvas the hub, builds its screens and starts the controller's server.
 */
package zalvimex;

import javax.microedition.midlet.MIDlet;

import unnamed.ChatController;
import unnamed.ChatHub;
import unnamed.MainCanvas;

public class ZalviMex extends MIDlet {

    private ChatHub model;
    private MainCanvas canvas;
    private ChatController controller;

    public static boolean bt_available = true;
    public static boolean bt_on = true;

    protected void startApp() {
        // On a resume after pauseApp the objects and the server from the first start stay.
        if (controller != null)
            return;
        model = new ChatHub();
        canvas = new MainCanvas();
        controller = new ChatController(this, model, canvas);

        // With bt_on false the objects exist but no screens are built and no server starts.
        if (bt_on) {
            canvas.setHub(model);
            canvas.initScreens(controller);

            controller.startServer();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean force) {
        notifyDestroyed();
    }
}
