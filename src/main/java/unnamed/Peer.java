package unnamed;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Represents a Bluetooth peer.
 * Each peer has an identifier and an address.
 *
 */
public final class Peer
{
   private ServiceRecord serviceRecord;
   private RemoteDevice remoteDevice;
   private L2CAPConnection connection;

   private String address = null; //bluetooth address
   private String url = null; //fully qualified service url used to connect to the service
   private String name = null; //bluetooth name as given to userr
   private ChatThread chatThread = null;
   private int nickType = 0;
   private boolean identified = false;
   private boolean flagged = false;

   public Peer (L2CAPConnection connection)
   {
      this.connection = connection;
   }


   public Peer (String url)
   {
      try
      {
         this.url = url;
         // Characters 10 to 21 of the URL are taken as the 12 character address. A URL shorter
         // than 22 characters throws here, leaving address null.
         address = url.substring (10, 22);
      }
      catch (Exception e)
      {
         e.printStackTrace ();
         return;
      }
   }


   /**
    * Compares two peer addresses.
    * Two peers with same address are assumed to be equal.
    * @param p The other peer to compare.
    * @return True if addresses are same.
    */
   public final boolean sameAddress (Peer p)
   {
      // Both this address and p's must be non-null, or compareTo throws.
      if (this.address.compareTo (p.address) == 0)
         return true;
      else
         return false;
   }


   public Peer (String name, String address)
   {
      this.name = name;
      this.address = address;
   }


   /**
    * Creates a new Peer from <code>serviceRecord</code>.
    * A peer with a service record is assumed to be remote,
    * peer without record are assumed to be local.
    * @param serviceRecord Service record to initialize the peer from.
    */
   public Peer (ServiceRecord serviceRecord)
   {
      this.serviceRecord = serviceRecord;
      if (serviceRecord.getHostDevice () != null)
      {
         this.remoteDevice = serviceRecord.getHostDevice ();
         this.address = remoteDevice.getBluetoothAddress ();
         // Attributes 665, 768 and 769 are the decimal forms of 0x0299, 0x0300 and 0x0301, which
         // ListenerThread writes as name, identity and chat flag.
         String attr = (String) serviceRecord.getAttributeValue (665).getValue ();
         this.name = attr;
         String id = (String) serviceRecord.getAttributeValue (768).getValue ();
         // Any identity string other than the two known ones maps to nickType 0, the same as
         // "Unknown".
         if (id.compareTo ("Unknown") != 0)
         {
            if (id.compareTo ("Barry") == 0)
            {
               nickType = 1;
            }
            else if (id.compareTo ("Barbara") == 0)
            {
               nickType = 2;
            }
            else
            {
               nickType = 0;
            }
         }
         else
         {
            nickType = 0;
         }
      }
      else
      {
         // Without a host device the record is taken as local. If the Bluetooth stack fails,
         // address and name stay null.
         try
         {
            this.address = LocalDevice.getLocalDevice ().getBluetoothAddress ();
            this.name = LocalDevice.getLocalDevice ().getFriendlyName ();
         }
         catch (BluetoothStateException bse)
         {

         }
      }
      // Runs for both branches; the URL asks for no authentication or encryption and does not
      // require the master role.
      url = serviceRecord.getConnectionURL (ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
   }


   public final void setChatThread (ChatThread ct)
   {
      this.chatThread = ct;
   }

   public final ChatThread getChatThread ()
   {
      return this.chatThread;
   }

   public final void setName (String n)
   {
      this.name = n;
   }

   public final String getName ()
   {
      return this.name;
   }

   public final String getUrl ()
   {
      return this.url;
   }

   public final void setServiceRecord (ServiceRecord rec)
   {
      this.serviceRecord = rec;
   }


   public final ServiceRecord getServiceRecord ()
   {
      return this.serviceRecord;
   }


   public final void setConnection (L2CAPConnection con)
   {
      this.connection = con;
   }


   public final L2CAPConnection getConnection ()
   {
      return this.connection;
   }


   public final void closeConnection ()
   {
      try
      {
         // If no connection is set this throws NullPointerException. On IOException the reference
         // is kept.
         this.connection.close ();
         this.connection = null;
      }
      catch (IOException e)
      {
         e.printStackTrace ();
      }
   }


   public final void setNickType (int t)
   {
      nickType = t;
      // Also switches the shared image theme and reloads images, which affects every canvas.
      ImageStore.theme = nickType;
      ImageStore.loadImages ();
   }


   public final int getNickType ()
   {
      return nickType;
   }


   /**
    * The nick name shows only after markIdentified. Otherwise a flagged peer shows "*" and any
    * other shows "?"; a nickType outside 0 to 2 also falls through.
    */
   public final String getDisplayName ()
   {
      if (identified)
      {
         switch (nickType)
         {
            case 0:
               return "Unknown";
            case 1:
               return "Barry";
            case 2:
               return "Barbara";
         }
      }
      if (flagged)
      {
         return "*";
      }

      return "?";
   }


   public final String getAddress ()
   {
      return address;
   }


   public final void setAddress (String address)
   {
      this.address = address;
   }

   public final boolean isChatEnabled ()
   {
      try
      {
         // Any failure, such as a missing record or attribute, counts as not enabled.
         String s = (String) this.serviceRecord.getAttributeValue (769).getValue ();
         if (s.compareTo ("YES") == 0)
         {
            return true;
         }
         else
            return false;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   public final void markIdentified ()
   {
      this.identified = true;
   }

   public final void markFlagged ()
   {
      this.flagged = true;
   }


   public final boolean isIdentified ()
   {
      return this.identified;
   }


   public final boolean isFlagged ()
   {
      return this.flagged;
   }
}
