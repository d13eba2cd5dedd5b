/*
 * Stores the user's name and gender code and the buddy list in MIDP record stores. The single
 * values go through RecordStoreHelper; the buddies go through RecordStore directly. The buddy list
 * is split over three stores, one each for URLs, names and gender codes. All three are written in
 * the same vector order, so record i of each store describes the same buddy. loadBuddies first
 * rebuilds Peer objects from the URL store and appends them to model.buddies.buddies. It then sets
 * names and gender codes on the vector's elements by position i, so the three stores must hold
 * matching counts.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class BuddyStore {

    private ChatHub model;

    public BuddyStore(ChatHub model) {
        this.model = model;
    }

    /**
     * Returns null when readString throws NumberFormatException; other exceptions are not caught
     * here.
     */
    public static String loadName() {
        String name = null;

        try {
            name = RecordStoreHelper.readString("ZalviMexRSName");
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        return name;
    }

    /**
     * The code is written as its decimal text, e.g. 2 becomes the bytes of "2".
     */
    public static void saveGender(int gender) {
        RecordStoreHelper.writeRecord("ZalviMexRSGender", true, true,
                String.valueOf(gender).getBytes());
    }

    /**
     * Returns 0 when the value can't be read; on a StoreException it also writes 0, so a later
     * call finds a stored value.
     */
    public final int loadGender() {
        int result = 0;

        try {
            result = RecordStoreHelper.readInt("ZalviMexRSGender");
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (StoreException ex) {
            saveGender(0);
        }

        return result;
    }

    /**
     * Rewrites all three buddy stores from scratch and returns true. On the first failure it
     * closes whichever store was open and returns false.
     */
    public final boolean saveBuddies() {

        String urlStore = "BCBuddiesURL";
        String nameStore = "BCBuddiesName";
        String genderStore = "BCBuddiesGender";
        RecordStore rs = null;

        try {

           try {
               RecordStore.deleteRecordStore(urlStore);
               RecordStore.deleteRecordStore(nameStore);
               RecordStore.deleteRecordStore(genderStore);
           } catch (Exception ex1) {
           } // Don't worry if saved for the first time!

           // Create and store each buddy peer URL
           rs = RecordStore.openRecordStore(urlStore, true);
           Peer peer;
           byte[] record;
           // Records are appended in vector order, which is what lets loadBuddies match URLs,
           // names and genders by position.
           for (int i = 0; i < model.buddies.buddies.size(); i++) {
                peer = (Peer)model.buddies.buddies.elementAt(i);
                record = peer.getUrl().getBytes();
                rs.addRecord(record, 0, record.length);
            }

            rs.closeRecordStore();


            // other record to store the buddies name
            rs = RecordStore.openRecordStore(nameStore, true);
            for (int i = 0; i < model.buddies.buddies.size(); i++) {

                peer = (Peer)model.buddies.buddies.elementAt(i);
                record = peer.getName().getBytes();
                rs.addRecord(record, 0, record.length);

            }
            rs.closeRecordStore();

            // other record to store the buddies gender
            rs = RecordStore.openRecordStore(genderStore, true);
            for (int i = 0; i < model.buddies.buddies.size(); i++) {

                peer = (Peer)model.buddies.buddies.elementAt(i);
                record = String.valueOf(peer.getNickType()).getBytes();
                rs.addRecord(record, 0, record.length);

            }
            rs.closeRecordStore();


        } catch (Exception ex) {
            // The store that was open when the save failed is closed.
            try { rs.closeRecordStore(); } catch (Exception e) { }
            return false;
        }
        return true;
    }

    // need to load the name,url,gender to add to the Peer object
    public final void loadBuddies() {
        RecordStore urls;

        try {
            urls = RecordStore.openRecordStore("BCBuddiesURL",
                                                   true);
            RecordEnumeration re = urls.enumerateRecords(null, null, false);
            Peer peer;

            for (int i = 0; i < re.numRecords(); i++) {
                byte[] tmp = re.nextRecord();
                String url = new String(tmp);
                peer = new Peer(url);
                // Peers rebuilt from storage are marked identified at once.
                peer.markIdentified();
                model.buddies.buddies.addElement(peer);
            }
            urls.closeRecordStore();

            RecordStore names = RecordStore.openRecordStore("BCBuddiesName",
                true);
            re = names.enumerateRecords(null, null, false);
            for (int i = 0; i < re.numRecords(); i++) {
                byte[] tmp = re.nextRecord();
                String name = new String(tmp);
                peer = (Peer)model.buddies.buddies.elementAt(i);
                peer.setName(name);
            }

            names.closeRecordStore();

            RecordStore genders = RecordStore.openRecordStore(
                    "BCBuddiesGender", true);
            re = genders.enumerateRecords(null, null,
                    false);
            for (int i = 0; i < re.numRecords(); i++) {
                byte[] tmp = re.nextRecord();
                String gender = new String(tmp);
                Peer p = (Peer)model.buddies.buddies.
                                elementAt(i);
                // Any exception here or earlier, such as a non-numeric gender record, ends loading
                // silently; peers added so far stay in the list.
                p.setNickType(Integer.parseInt(gender));
            }
            genders.closeRecordStore();

        } catch (Exception ex) {
        }
    }
}
