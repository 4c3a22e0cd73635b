/*
 * Writes primitive values big-endian through a DataOutputStream into an in-memory buffer, and
 * returns the bytes or their count; every stream exception is caught, so no method here throws.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class DataWriter {

    private DataOutputStream out;
    private ByteArrayOutputStream bytes;

    public DataWriter() {
        this.bytes = new ByteArrayOutputStream();
        this.out = new DataOutputStream(this.bytes);
    }

    public void writeBoolean(final boolean value) {
        try {
            this.out.writeBoolean(value);
        }
        catch (Throwable t) {
        }
    }

    public void writeByte(final int value) {
        try {
            this.out.writeByte(value);
        }
        catch (Throwable t) {
        }
    }

    public void writeInt(final int value) {
        try {
            this.out.writeInt(value);
        }
        catch (Throwable t) {
        }
    }

    /**
     * Flushes first so every buffered write reaches the byte array; returns null only if flushing
     * or copying throws.
     */
    public byte[] toByteArray() {
        try {
            this.out.flush();
            return this.bytes.toByteArray();
        }
        catch (Throwable t) {
            return null;
        }
    }

    /**
     * Also flushes, so the count matches the length toByteArray returns; 0 if that fails.
     */
    public int size() {
        try {
            this.out.flush();
            return this.bytes.size();
        }
        catch (Throwable t) {
            return 0;
        }
    }
}
