package unnamed;

import java.io.IOException;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;

/**
 * A thread that accepts incoming connections and initializes connection handler.
 * 
 *
 */
public final class ListenerThread implements Runnable
{
   private static ChatController controller;
   private L2CAPConnectionNotifier notifier;
   private L2CAPConnection connection;
   private static String serviceUrl;
   private Thread thread;

   /**
    * Constructs a new ListenerThread.
    * Make sure to bluetooth service is activated before starting the thread.
    * @param main The controller that opens a chat thread for each client
    * @param url The service url to listen on for incoming connections.
    */
   public ListenerThread (ChatController main, String url)
   {
      // Both fields are static, so another instance would replace them for all. The thread starts
      // immediately.
      controller = main;
      serviceUrl = url;
      thread = new Thread (this);
      thread.start ();
   }


   /**
    * Registers the service and then repeatedly calls acceptAndOpen while fewer
    * than the maximum number of connections are active, handing each client to the controller.
    */
   public final void run ()
   {
      boolean success = false;
      try
      {
         LocalDevice localDevice = LocalDevice.getLocalDevice ();
         // GIAC makes the device generally discoverable before the service is registered.
         localDevice.setDiscoverable (DiscoveryAgent.GIAC); //make discoverable
         notifier = (L2CAPConnectionNotifier) Connector.open (serviceUrl); //register

         String value = ChatController.session.getLocalName ();
         DataElement attribute = new DataElement (DataElement.STRING, value); //name the service
         // 0x0299 holds the local name, 0x0300 the identity name, and 0x0301 a chat flag that
         // starts as "NO".
         localDevice.getRecord (notifier).setAttributeValue (0x0299, attribute);  //set attribute to service

         value = ChatController.session.getIdentityName ();
         attribute = new DataElement (DataElement.STRING, value);
         localDevice.getRecord (notifier).setAttributeValue (0x0300, attribute);

         attribute = new DataElement (DataElement.STRING, "NO");
         localDevice.getRecord (notifier).setAttributeValue (0x0301, attribute);

         ChatController.session.setLocalService (localDevice.getRecord (notifier));
         success = true;
      }
      catch (Exception e)
      {
         e.printStackTrace ();
      }

      // The controller hears the outcome either way. On failure no connections are ever accepted.
      ChatController.onServiceRegistered (success);
      if (!success)
      {
         return;
      }
      while (true)
      {
         // Accepts only while the activity count is below the session maximum, and the check
         // repeats on every pass.
         if (ChatController.session.getActivityCount () < ChatController.session.getMaxConnectedDevices ())
         {
            connection = null;
            try
            {
               // Blocks until a client connects. An IOException leaves connection null and the
               // loop carries on.
               connection = notifier.acceptAndOpen ();
            }
            catch (IOException e)
            {
               e.printStackTrace ();
            }

            if (connection != null)
            {
               Peer client = new Peer (connection);
               controller.openChatThread (client);
            }
         }
      }
   }
}
