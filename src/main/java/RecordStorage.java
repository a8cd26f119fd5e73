/*
 * Keeps one saved game as record 1 of a single device record store. The constructor opens the
 * store, or creates it with a placeholder int 0 when it can't be read, and records whether a save
 * exists. save writes the GameCanvas state over record 1, loadValue reads its first int, and
 * restore hands the whole record to GameCanvas.loadState. Each method opens and closes the store
 * itself and closes it again on failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class RecordStorage {
    private String recordName = "Irap_Info";
    /**
     * True only when the record's first int is non-zero, so the placeholder 0 that initStore
     * writes reads as no save.
     */
    private boolean exists;

    public RecordStorage() {
        initStore();
    }

    /**
     * setRecord replaces record 1, which initStore's addRecord created in a new store. Returns
     * true only when every step finished without an exception.
     */
    public final boolean save(GameCanvas holder) {
        boolean ok = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            holder.saveState(dos);
            byte[] data = baos.toByteArray();
            if (data != null) {
                store.setRecord(1, data, 0, data.length);
            }
            if (store != null) {
                store.closeRecordStore();
            }
            dos.close();
            baos.close();
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
            closeStore(store);
        }
        return ok;
    }

    /** Closes a store that a failed step left open. */
    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void initStore() {
        RecordStore store = null;
        try {
            // false means an existing store is only opened, not created. A missing store throws
            // and falls through to the creation step below.
            store = RecordStore.openRecordStore(recordName, false);
            if (store != null) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                int value = dis.readInt();
                store.closeRecordStore();
                if (value == 0) {
                    exists = false;
                } else {
                    exists = true;
                }
                // A readable store skips the creation step.
                return;
            }
            exists = false;
        } catch (Exception e) {
            exists = false;
            closeStore(store);
        }
        try {
            // A new store's first record gets id 1. Writing a single int 0 makes later starts read
            // it as no save.
            store = RecordStore.openRecordStore(recordName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(0);
            byte[] data = baos.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e2) {
            e2.printStackTrace();
            closeStore(store);
        }
    }

    public boolean hasRecord() {
        return exists;
    }

    /**
     * Reads only the first int of the record, as mapId; this is the same int that initStore
     * tests to set exists.
     */
    public void loadValue(GameCanvas holder) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName, false);
            byte[] data = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            holder.mapId = dis.readInt();
            if (store != null) {
                store.closeRecordStore();
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeStore(store);
        }
    }

    /**
     * Record 1 must already exist. Any failure is printed and the store is closed, and the caller
     * gets no result.
     */
    public void restore(GameCanvas holder) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName, false);
            byte[] data = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            holder.loadState(dis);
            if (store != null) {
                store.closeRecordStore();
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeStore(store);
        }
    }
}
