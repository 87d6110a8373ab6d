/*
 * Parses a received message. It reads a status, a flags short, a UTF encoding list and an int
 * length from the start of a length-limited stream, and the rest of the stream is the body.
 * openStream checks the encoding tokens and returns that same stream without decoding it. release
 * drains the remaining bytes into a buffer, so the frame reader can proceed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Response extends StatusBase implements Body {
	private LengthLimitedStream stream;
	private int flags;
	private int length;
	private String encoding;

	public Response(LengthLimitedStream stream) {
		this.stream = stream;
		DataInputStream dis = new DataInputStream(stream);
		try {
			setStatus(dis.readUnsignedShort());
			flags = dis.readUnsignedShort();
			encoding = dis.readUTF();
			length = dis.readInt();
		} catch (IOException ex) {
			ex.printStackTrace();
			// Rethrows the IOException unchanged, even though the constructor declares no checked
			// exceptions.
			throw Response.<RuntimeException>sneakyThrow(ex);
		}
	}

	public final void invalidate() {
		// No cleanup needed for this type
	}

	public final int getFlags() {
		return flags;
	}

	public final int getLength() {
		return length;
	}

	public final InputStream openStream() {
		LengthLimitedStream result = stream;
		if (encoding != null) {
			int pos = encoding.length();
			// Walks the comma-separated tokens from right to left. For "g,n": pos 3 gives limit 2
			// and the token "n", then pos 1 gives limit 0 and the token "g", and pos becomes -1 to
			// end the loop.
			while (pos > 0) {
				int limit = pos - 1;
				pos = encoding.lastIndexOf(',', limit);
				String type = encoding.substring(pos + 1, limit + 1);
				if (!type.equals("g") && !type.equals("n")) {
					throw new IllegalArgumentException(
							"unrecognised encoding: " + type);
				}
			}
		}
		return result;
	}

	public final void release() {
		stream.fillBuffer();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception pass undeclared; the RuntimeException return
		// type only lets callers write throw.
		throw (T) thrown;
	}
}
