/*
 * Stores the MIDlet's sound, vibration, top score and level as one record of four ints in a named
 * record store. Loading reads the first record, in write order, into the MIDlet's public fields;
 * when the store is empty it fills in defaults and writes them. Saving deletes the whole store and
 * recreates it, so the settings always sit in record 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
Manages saving and loading
 */
public class SaveManager {

    private GameMIDlet midlet;

    public SaveManager(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public void loadSettings() {

        try {
            // Open the record store
            RecordStore recordstore = RecordStore.openRecordStore("ShangHai", true /* Create if necessary */);
            // A store with no records means first run. getRecord(1) depends on the settings being
            // the first record id, which holds because saveSettings writes them into a freshly
            // recreated store.
            if (recordstore.getNumRecords() > 0 ) {
                // Get the first record (as a byte array) from the RecordStore
                ByteArrayInputStream bais = new ByteArrayInputStream(
                        recordstore.getRecord(1));
                DataInputStream dataInput = new DataInputStream(bais);
                // The read order must match the writes in saveSettings: sound, vibration,
                // topScore, level. Any value other than 1 counts as off.
                int sound = dataInput.readInt();
                if (sound == 1) {
                    midlet.soundOn = true;
                } else {
                    midlet.soundOn = false;
                }
                int vibrate = dataInput.readInt();
                if (vibrate == 1) {
                    midlet.vibrationOn = true;
                } else {
                    midlet.vibrationOn = false;
                }
                midlet.topScore = dataInput.readInt();
                midlet.level = dataInput.readInt();

                recordstore.closeRecordStore();
                
            } else {
                System.out.println("Load Default");
                // Default settings
                recordstore.closeRecordStore();
                midlet.soundOn = true;
                midlet.vibrationOn = true;
                midlet.topScore = 0;
                midlet.level = 0;
                saveSettings();
            }
        } 
        catch (RecordStoreException ex) {
        } 
        catch (IOException ex) {
        }
    }

    public void saveSettings() 
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(baos);

        try {
            RecordStore.deleteRecordStore("ShangHai");
            RecordStore recordstore = RecordStore.openRecordStore("ShangHai", true /* Create if necessary */);

            // Booleans are stored as the ints 1 or 0, the values loadSettings tests for.
            if (midlet.soundOn) {
                dataOutput.writeInt(1);
            } else {
                dataOutput.writeInt(0);
            }
            if (midlet.vibrationOn) {
                dataOutput.writeInt(1);
            } else {
                dataOutput.writeInt(0);
            }

            // Each writeInt adds four big-endian bytes, giving a 16-byte record whose field order
            // loadSettings follows.
            dataOutput.writeInt(midlet.topScore);
            
            dataOutput.writeInt(midlet.level);
            
            // Get the correctly sized data
            final byte[] bytes = baos.toByteArray();

            // First save the data into recordstore
            recordstore.addRecord(bytes, 0, bytes.length);

            recordstore.closeRecordStore();
        } 
        catch (IOException ex) 
        {
              System.out.println("SaveSetting: " + ex.getMessage());
        } 
        catch (RecordStoreException ex) 
        {   System.out.println("SaveSetting: " + ex.getMessage());
        }
    }
}
