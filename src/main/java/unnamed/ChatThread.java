package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.bluetooth.L2CAPConnection;

/**
 * Thread to receive and send messages on a given connection.
 * For each connection a separate thread is created.
 *
 */
public final class ChatThread implements Runnable
{
   private ChatController controller;
   private Peer peer;
   private KeepAliveThread keepAlive;
   private L2CAPConnection connection;
   private volatile boolean running = false;
   /**
    * These are static and shared by every thread; each new instance resets them to 47, and
    * readMessage sizes its buffer from bufferSize.
    */
   private static int bufferSize;
   private static int chunkSize;


   /**
    * Constructs a new ChatThread.
    * This does not start the thread.
    */
   public ChatThread (ChatController main, Peer peer)
   {
      this.controller = main;
      this.peer = peer;
      keepAlive = new KeepAliveThread (main, this);
      peer.setChatThread (this); //send off reference to peer
      this.connection = peer.getConnection ();
      bufferSize = 47;

      chunkSize = 47;
   }


   public final Peer getPeer ()
   {
      return this.peer;
   }


   public final void run ()
   {
      //wake up calling thread to avoid synchronization
      synchronized (this.controller.lock)
      {
         this.controller.lock.notify ();
      }
      running = true;
      boolean readyToRead = false; //connection ready?

      // When no data is ready the loop waits 200 ms, so stop() takes effect within one poll unless
      // a receive blocks.
      while (running)
      {
         readyToRead = false;
         try
         {
            readyToRead = connection.ready ();
         }
         catch (IOException e)
         {
            e.printStackTrace ();
         }
         try
         {
            if (readyToRead)
            {

               if (bufferSize > 0)
               {
                  String message = readMessage (connection);

                  // Keep-alive probes are dropped, and handler exceptions are swallowed so one bad
                  // message does not end the loop.
                  if (!message.equals ("#ALIVE?#"))
                  {
                     try
                     {
                        //message dispatching blocks for displaying stuff
                        MessageHandler.handleMessage (this, message);
                     }
                     catch (Exception e)
                     {
                     }
                  }

               }
            }
            else
            {
               try
               {
                  synchronized (this)
                  {
                     this.wait (200); //poll
                  }
               }
               catch (InterruptedException _ie)
               {
               }
            }
         }
         catch (IOException e)
         {

         }
      }
      // Teardown order: stop the keep-alive, close the connection, then release the session
      // activity.
      keepAlive.stop ();
      peer.closeConnection ();


      ChatController.getSession ().releaseActivity ();
      peer = null;
   }


   public final synchronized void send (String message)
   {
      try
      {
         /* If a really large message is to be send, send this in chunks. */
         byte[] msg = message.getBytes ();
         // Text goes out in 47 byte pieces: 100 bytes are sent as 47, 47 and 6. A message that
         // fills its last piece, like an empty message, ends with one empty packet.
         int offset = 0;
         do
         {
            int end = offset + chunkSize;
            if (end > msg.length)
            {
               end = msg.length;
            }
            byte[] piece = new byte[end - offset];
            System.arraycopy (msg, offset, piece, 0, piece.length);
            connection.send (piece);
            offset += chunkSize;
         }
         while (offset <= msg.length);
      }
      catch (Exception e)
      {
         // Any send failure is reported to the controller as the partner leaving.
         controller.handlePartnerLeft (this);
      }
   }


   private synchronized static String readMessage (L2CAPConnection connection) throws IOException
   {
      //reads message from stream
      ByteArrayOutputStream buffer = new ByteArrayOutputStream ();
      byte[] data = new byte[bufferSize];
      int realSize = 0;
      do
      {
         connection.ready ();
         // Reading continues while each packet fills the buffer exactly; a shorter packet ends the
         // message. The bytes are decoded together, so a character split between packets stays
         // whole.
         realSize = connection.receive (data);
         buffer.write (data, 0, realSize);
      } while (realSize == bufferSize);
      return new String (buffer.toByteArray ());
   }


   public final void stop ()
   {
      running = false;
   }


   public final boolean isRunning ()
   {
      return this.running;
   }


   public final ChatController getController ()
   {
      return controller;
   }
}
