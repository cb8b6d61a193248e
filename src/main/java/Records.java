/*
 * Keeps the five best scores and a user-data string in record 1 of the "RapidAction" record store.
 * The constructor reads them back, and save() writes five ints followed by one UTF string. Any
 * exception is printed and otherwise ignored, which leaves the defaults (zeros and an empty
 * string) or the store as it was.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** The five best scores and the player's "name::email::country::", kept in a record store. */
public final class Records {
    int[] topScores = new int[5];
    String userData = "";

    Records() {
        try {
            RecordStore store = RecordStore.openRecordStore("RapidAction", true);
            // An empty store, as on the first run, keeps the defaults.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < this.topScores.length; ++i) {
                    this.topScores[i] = in.readInt();
                }
                // This must read in the same order that save() writes: five ints, then the string.
                this.userData = in.readUTF();
            }
            store.closeRecordStore();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < this.topScores.length; ++i) {
                out.writeInt(this.topScores[i]);
            }
            out.writeUTF(this.userData);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("RapidAction", true);
            // The first save adds the record, which gets ID 1 in a new store; each later save
            // overwrites that record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
