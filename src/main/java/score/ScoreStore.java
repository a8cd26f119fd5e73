/*
 * Saves and loads the high score list as a single record in a MIDP RecordStore named by
 * recordName. saveScores writes an int count followed by that many ints, and loadScores reads the
 * same layout back. Each call opens and closes the store itself, so the two methods share only the
 * store name and the record layout.
 */
package score;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the high score list in record 1 of its own store: a count, then that many ints.
 */
public class ScoreStore {
    public static final int SCORE_COUNT = 5;
    private String recordName = "Irap_Score";

    /**
     * Returns the stored scores, or SCORE_COUNT zeros when none are stored yet.
     */
    public final int[] loadScores() {
        // Set up front so that a missing store, a missing record or a read error before the array
        // is replaced still returns SCORE_COUNT zeros.
        int[] scores = new int[SCORE_COUNT];
        try {
            // Opening with create set to false throws when no store exists yet; the catch below
            // turns that into the zero list.
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            int count = dis.readInt();
            // The array always has at least SCORE_COUNT entries: a record with 3 scores gives 5
            // entries whose last two are 0, and one with 7 gives 7.
            scores = new int[Math.max(count, SCORE_COUNT)];
            for (int i = 0; i < count; i++) {
                scores[i] = dis.readInt();
            }
            dis.close();
        } catch (Exception e) {
            // No store yet: every score is 0.
        }
        return scores;
    }

    public final void saveScores(int[] scores) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(scores.length);
            for (int i = 0; i < scores.length; i++) {
                dos.writeInt(scores[i]);
            }
            byte[] data = baos.toByteArray();
            RecordStore store = RecordStore.openRecordStore(recordName, true);
            // A newly created store holds no records, so the first addRecord gets ID 1, the ID
            // that the setRecord branch and loadScores use.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
