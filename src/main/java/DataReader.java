/*
 * Reads big-endian primitives from a byte array or any input stream through one DataInputStream.
 * Every read swallows any failure, including running out of data, and returns false or 0 instead,
 * so a real zero cannot be told apart from exhausted input.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class DataReader {
 	
	private DataInputStream stream;
	
 	public DataReader ( byte data[] ) {
 		stream = new DataInputStream ( new ByteArrayInputStream ( data ) );
 	}
 	
 	public DataReader ( InputStream stream ) {
 		this.stream = new DataInputStream ( stream );
 	}
 	
 	public boolean readBoolean() {
 		try {
 			return stream.readBoolean();
 		} catch ( Throwable e ) {
 			return false;
 		}
 	}
 	
 	public byte readByte() {
 		try {
 			// Reading unsigned and casting back to byte keeps the same bit pattern as a signed
 			// read, so 0xFF still comes back as -1.
 			return (byte)stream.readUnsignedByte();
 		} catch ( Throwable e ) {
 			return 0;
 		}
 	}
 	
 	public short readShort() {
 		try {
 			return stream.readShort();
 		} catch ( Throwable e ) {
 			return 0;
 		}
 	}
 	
 	public int readInt() {
 		try {
 			return stream.readInt();
 		} catch ( Throwable e ) {
 			return 0;
 		}
 	} 	
}
