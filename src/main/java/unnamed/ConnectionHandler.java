/*
 * Keeps credentials and two small FIFO queues, one of strings and one of byte arrays, in one
 * RecordStore record. Every method is synchronized on the instance. Queueing rewrites the whole
 * record through save, while polling changes only memory until the next save. load must run before
 * save: it sets recordId and newRecord, and when reading fails it marks the record as new so the
 * first save adds a record instead of overwriting one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Keeps login, password, timestamp and the queued messages and blobs in one record of the store
 * "eMSN1".
 */
public final class ConnectionHandler {
    public String loginName;
    public String password;
    private Vector pendingMessages = new Vector();
    private Vector pendingBlobs = new Vector();
    public long timestamp;
    private boolean newRecord;
    private int recordId;

    /**
     * A fourth message is dropped when three are already queued, but the record is still saved.
     */
    public final synchronized void queueMessage(String str)
    {
        if (this.pendingMessages.size() < 3)
            this.pendingMessages.addElement(str);
        save();
    }

    /**
     * Same cap of three as queueMessage; a blob past the cap is discarded without notice.
     */
    public final synchronized void queueBlob(byte[] data) {
        if (this.pendingBlobs.size() < 3)
            this.pendingBlobs.addElement(data);
        save();
    }

    /**
     * Removes and returns the oldest message, or null when none is queued; the stored record keeps
     * the message until the next save.
     */
    public final synchronized String pollMessage() {
        if (this.pendingMessages.size() > 0) {
            String result = (String)this.pendingMessages.firstElement();
            this.pendingMessages.removeElementAt(0);
            return result;
        }
        return null;
    }

    public final synchronized byte[] pollBlob() {
        if (this.pendingBlobs.size() > 0) {
            byte[] result = (byte[])this.pendingBlobs.firstElement();
            this.pendingBlobs.removeElementAt(0);
            return result;
        }
        return null;
    }

    /**
     * The layout is: UTF login, UTF password, long timestamp, an int count with UTF messages, then
     * an int count with (int length, bytes) blobs. Any failure, including an empty store, falls
     * back to empty strings and the current time.
     */
    public final synchronized void load()
    {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("eMSN1", true);
            // Uses the first record the enumeration yields. On an empty store nextRecordId throws,
            // which sends control to the fallback below.
            this.recordId = rs.enumerateRecords(null, null, true).nextRecordId();
            byte[] data = rs.getRecord(this.recordId);
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bytesIn);
            this.loginName = dis.readUTF();
            this.password = dis.readUTF();
            this.timestamp = dis.readLong();
            this.pendingMessages.removeAllElements();
            int n = dis.readInt();
            for (int i = 0; i < n; i++) {
                this.pendingMessages.addElement(dis.readUTF());
            }
            int bannerCount = dis.readInt();
            System.out.println("n_o_ad_banners=" + bannerCount);
            for (int i = 0; i < bannerCount; i++) {
                int len = dis.readInt();
                System.out.println("n=" + len);
                byte[] data2 = new byte[len];
                dis.readFully(data2);
                this.pendingBlobs.addElement(data2);
            }
            rs.closeRecordStore();
            // Only after a full parse does save overwrite this record through setRecord rather
            // than adding another.
            this.newRecord = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (rs != null)
                try { rs.closeRecordStore(); } catch (Exception ex2) { }
            // The fallback does not reset the queues; it only restores defaults for the
            // credentials and timestamp and makes the next save add a fresh record.
            this.loginName = "";
            this.password = "";
            this.timestamp = System.currentTimeMillis();
            this.newRecord = true;
        }
    }

    /**
     * Writes the same field order that load reads, so the two methods must change together.
     * Failures are printed and swallowed, so a caller cannot tell whether the record was written.
     */
    public final synchronized void save() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("eMSN1", true);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bytesOut);
            ds.writeUTF(this.loginName);
            ds.writeUTF(this.password);
            ds.writeLong(this.timestamp);
            ds.writeInt(this.pendingMessages.size());
            for (int i = 0; i < this.pendingMessages.size(); i++) {
                ds.writeUTF((String)this.pendingMessages.elementAt(i));
            }
            ds.writeInt(this.pendingBlobs.size());
            for (int i = 0; i < this.pendingBlobs.size(); i++) {
                byte[] blob = (byte[])this.pendingBlobs.elementAt(i);
                ds.writeInt(blob.length);
                // The length written first lets load size its array and readFully exactly these
                // bytes.
                for (int j = 0; j < blob.length; j++) ds.writeByte(blob[j]);
            }
            byte[] data = bytesOut.toByteArray();
            // Switching newRecord off after the first addRecord keeps the data in one record,
            // whose id later saves reuse.
            if (this.newRecord) {
                this.recordId = rs.addRecord(data, 0, data.length);
                this.newRecord = false;
            } else {
                rs.setRecord(this.recordId, data, 0, data.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (rs != null)
                try { rs.closeRecordStore(); } catch (Exception ex2) { }
        }
    }
}
