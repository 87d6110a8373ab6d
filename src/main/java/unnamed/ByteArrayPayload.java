/*
 * Presents a fixed byte array as a body: its length is the array length, each openStream call
 * returns a new stream from the first byte, and invalidate does nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class ByteArrayPayload implements Body {
	private byte[] data;

	public ByteArrayPayload(byte[] bytes) {
		this.data = bytes;
	}

	public final void invalidate() {
	}

	public final int getLength() {
		return data.length;
	}

	public final InputStream openStream() {
		return new ByteArrayInputStream(data);
	}
}
