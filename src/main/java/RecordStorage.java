/*
 * Loads and saves one byte record per named RMS store, with a bundled resource of the same name as
 * the read fallback.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public class RecordStorage {

    /**
     * Any failure opening the existing store or reading record 1 falls back to the resource; null
     * only when that is absent too.
     */
    public DataReader read(final String name) {
        try {
            final RecordStore open = RecordStore.openRecordStore(name, false);
            final DataReader dataReader = new DataReader(open.getRecord(1));
            open.closeRecordStore();
            return dataReader;
        }
        catch (Throwable t) {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(name);
            if (resourceAsStream == null) {
                return null;
            }
            return new DataReader(resourceAsStream);
        }
    }

	public boolean write(String name, DataWriter out) {
		try {
			RecordStore open = RecordStore.openRecordStore(name, true);
			// A new store's first added record is numbered 1 by RMS, so read and later writes all
			// use record 1.
			if (open.getNumRecords() == 0) {
				open.addRecord(out.toByteArray(), 0, out.size());
			} else {
				open.setRecord(1, out.toByteArray(), 0, out.size());
			}
			open.closeRecordStore();
			return true;
		} catch (Throwable throwable) {
			return false;
		}
	}
}
