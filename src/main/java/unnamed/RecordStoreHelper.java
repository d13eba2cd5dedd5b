/*
 * Wraps MIDP record stores that each hold one value. readFirstRecord opens an existing store and
 * returns the first record its enumeration yields, and readString and readInt decode that record
 * as text or as a decimal integer. writeRecord opens or creates the store, deletes every record in
 * it, adds the new data and reports the outcome as one of the short result codes. Its two boolean
 * arguments are not used.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Reads and writes record stores holding a single record.
 * Writing a record store deletes the records it already holds.
 */
public final class RecordStoreHelper {

    /**
     * Codes returned by writeRecord: 0 store full, 1 store not found, 2 written, 3 any other
     * record store error.
     */
    private static short RESULT_FULL = 0;
    private static short RESULT_NOT_FOUND = 1;
    private static short RESULT_OK = 2;
    private static short RESULT_ERROR = 3;
    
    private static byte[] readFirstRecord(String name){
        try {
            byte[] ret=null;
            // A missing store is not created. It throws RecordStoreNotFoundException, which is
            // caught, so the method returns null.
            RecordStore rs = RecordStore.openRecordStore(name, false);
            RecordEnumeration re=rs.enumerateRecords(null,null,false);
            // A store with no records also yields null, the same result as a missing store.
            if(re.hasNextElement()){
                ret=re.nextRecord();
            }
            rs.closeRecordStore();
            return ret;
        }
        catch (RecordStoreException ex) {
            return null;
        }
    }
    
    public static String readString(String name){
        byte[] record=readFirstRecord(name);
        if(record!=null)return new String(record);
        return null;
    }
    
    public static int readInt(String name) throws StoreException{
        byte[] record=readFirstRecord(name);
        // A value that is not a decimal integer makes parseInt throw NumberFormatException rather
        // than StoreException.
        if(record!=null)return Integer.parseInt(new String(record));
        throw new StoreException("RS is Empty");
    }

    public static int writeRecord(String name, boolean everyoneCanRead, boolean authmode,byte[] data) {
        RecordStore rs = null;
        try {
            // If opening fails, rs stays null, and the close in finally throws a
            // NullPointerException that its catch swallows.
            rs = RecordStore.openRecordStore(name, true);
            RecordEnumeration records=rs.enumerateRecords(null,null,false);
            // Every old record is deleted first, so the store ends up holding only the new one.
            while(records.hasNextElement()){
                rs.deleteRecord(records.nextRecordId());
            }
            rs.addRecord(data, 0, data.length);
        } catch (RecordStoreFullException e) {
            return RESULT_FULL;
        } catch (RecordStoreNotFoundException e) {
            return RESULT_NOT_FOUND;
        } catch (RecordStoreNotOpenException e) {
            return RESULT_ERROR;
        } catch (RecordStoreException e) {
            return RESULT_ERROR;
        } finally {
            // The store is closed whether or not the write succeeded.
            try { rs.closeRecordStore(); } catch (Exception e) { }
        }
        return RESULT_OK;
    }
    
}
