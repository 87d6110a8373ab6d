/*
 * Serializes a named resource as a header, optionally followed by a payload stream. The header
 * holds the status short, the UTF name, the second version short and an int payload length. The
 * header bytes are cached until invalidate clears them, and both getBodyLength and openBody build
 * them first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceEntry extends DataResource {
	private byte[] bytes;
	private String name;
	private int version2;
	private Body payload;

	public ResourceEntry(String name, int version2) {
		this(name, version2, null);
	}

	private ResourceEntry(String name, int version2, Body payload) {
		setVersion(256);
		this.name = name;
		this.version2 = version2;
		this.payload = null;
	}

	private void buildHeader() throws IOException {
		if (bytes == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			// For a name "ab" with no payload, the header is 2 + 4 + 2 + 4 = 12 bytes.
			dos.writeShort(getStatus());
			dos.writeUTF(name);
			dos.writeShort(version2);
			if (payload != null) {
				dos.writeInt(payload.getLength());
			} else {
				dos.writeInt(0);
			}
			dos.close();
			bytes.close();
			this.bytes = bytes.toByteArray();
		}
	}

	public final synchronized void invalidate() {
		super.invalidate();
		this.bytes = null;
	}

	protected final synchronized int getBodyLength() throws IOException {
		buildHeader();
		int bodyLength = bytes.length;
		if (payload != null) {
			// The length counts the header and any payload, matching what openBody streams.
			bodyLength += payload.getLength();
		}
		return bodyLength;
	}

	protected final synchronized InputStream openBody() throws IOException {
		buildHeader();
		if (payload == null) {
			return new ByteArrayInputStream(bytes);
		} else {
			return new ConcatInputStream(
					new ByteArrayInputStream(bytes), payload.openStream());
		}
	}
}
