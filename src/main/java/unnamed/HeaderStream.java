/*
 * Reads a header block from the start of a response body and leaves the stream at the payload that
 * follows. The block is one unsigned count byte, then that many UTF key and value pairs. getLength
 * reports the bytes left after the block.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class HeaderStream implements Body {
	private Response response;
	private InputStream stream;
	private String[] keys;
	private String[] values;
	private int remaining;
	private int headerCount;

	public HeaderStream(Response resp) throws IOException {
		this.response = resp;
		this.remaining = resp.getLength();
		this.stream = resp.openStream();

		// For an empty response nothing is read. keys and values stay null then, and also when the
		// count byte is zero.
		if (remaining > 0) {
			DataInputStream data = new DataInputStream(stream);
			// The 0xff mask turns the signed byte into a count from 0 to 255.
			headerCount = data.readByte() & 0xff;
			this.remaining--;
			if (headerCount > 0) {
				keys = new String[headerCount];
				values = new String[headerCount];
				for (int i = 0; i < headerCount; ++i) {
					String key = data.readUTF();
					keys[i] = key;
					// readUTF consumed a two-byte length plus the encoded bytes, so a key "ab"
					// lowers remaining by 4.
					this.remaining -= key.getBytes("UTF-8").length + 2;
					String value = data.readUTF();
					values[i] = value;
					this.remaining -= value.getBytes("UTF-8").length + 2;
				}
			}
		}
	}

	public final void invalidate() {
		response.invalidate();
	}

	public final int getLength() {
		return remaining;
	}

	public final InputStream openStream() {
		return stream;
	}

	public final String[] getKeys() {
		return keys;
	}

	public final String[] getValues() {
		return values;
	}
}
