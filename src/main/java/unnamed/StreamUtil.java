/*
 * Static helpers that read a stream fully, copy one stream to another, and close connections and
 * streams, printing close failures instead of throwing them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public final class StreamUtil {
	private StreamUtil() {
	}

	public static byte[] readFully(InputStream input, int estimatedSize) throws IOException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(32);
			try {
				// The output is closed before its bytes are taken, and the input is closed in
				// every case, even when copying throws.
				copy(input, baos);
			} finally {
				closeOutput(baos);
			}
			return baos.toByteArray();
		} finally {
			closeInput(input);
		}
	}

	public static void copy(InputStream from, OutputStream to) throws IOException {
		// Copies in 512-byte chunks until read returns -1; a read of 0 bytes writes nothing and
		// loops again.
		byte[] buf = new byte[512];
		for (int off;
			 (off = from.read(buf)) != -1;
			 to.write(buf, 0, off)) {}
	}

	public static void closeConnection(Connection conn) {
		try {
			// A null connection is skipped, and close errors are printed and swallowed.
			if (conn != null) {
				conn.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void closeInput(InputStream stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void closeOutput(OutputStream os) {
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
