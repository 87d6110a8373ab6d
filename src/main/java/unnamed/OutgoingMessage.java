/*
 * Builds a request body served as one concatenated stream of three parts. The prefix holds the
 * status, a fixed name, a zero short and the length of what follows. The meta block holds the
 * content type, headers, status code and body length, and the raw body comes last. Prefix and meta
 * bytes are built lazily and cached until invalidate clears them, so setter calls made after the
 * first getBodyLength or openBody take effect only after invalidate. The completion handler
 * attaches a Transfer result through setResult.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class OutgoingMessage extends DataResource {
	private Hashtable headers;
	private String contentType;
	private Transfer result;
	private byte[] prefixBytes;
	private byte[] metaBytes;
	private int statusCode;
	private byte[] body;

	public OutgoingMessage() {
		setVersion(256);
	}

	public final synchronized void putHeader(String key, String value) {
		if (headers == null) {
			headers = new Hashtable();
		}
		headers.put(key, value);
	}

	public final synchronized void setStatusAndBody(int code, byte[] body) {
		this.statusCode = code;
		this.body = body;
	}

	public final synchronized void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public final synchronized void setResult(Transfer transfer) {
		this.result = transfer;
	}

	public final synchronized Transfer getResult() {
		return result;
	}

	private void buildPrefix() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeShort(getStatus());
		dos.writeUTF("g:rsm");
		dos.writeShort(0);
		// Reads metaBytes.length, so the meta block must be built first, as getBodyLength and
		// openBody do.
		if (body == null) {
			dos.writeInt(metaBytes.length);
		} else {
			// The trailing int counts meta plus body; for example, 11 meta bytes and a 100-byte
			// body write 111.
			dos.writeInt(metaBytes.length + body.length);
		}
		dos.close();
		baos.close();
		prefixBytes = baos.toByteArray();
	}

	private void buildMeta() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		if (contentType != null) {
			// A null content type is written as a zero-length string, so the field is always
			// present.
			dos.writeUTF(contentType);
		} else {
			dos.writeUTF("");
		}

		if (headers == null) {
			dos.writeByte(0);
		} else {
			// writeByte keeps only the low eight bits of the header count.
			dos.writeByte(headers.size());
			// Hashtable enumeration order is unspecified, so headers can come out in any order.
			Enumeration en = headers.keys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				String value = (String) headers.get(key);
				dos.writeUTF(key);
				dos.writeUTF(value);
			}
		}

		dos.writeInt(statusCode);
		if (body == null) {
			dos.writeInt(0);
		} else {
			dos.writeInt(body.length);
		}
		dos.close();
		baos.close();
		metaBytes = baos.toByteArray();
	}

	public final synchronized void invalidate() {
		super.invalidate();
		prefixBytes = null;
		metaBytes = null;
	}

	/**
	 * The prefix is always 15 bytes: a 2-byte status, "g:rsm" as 7 bytes, a 2-byte zero and a
	 * 4-byte length. With no content type, headers or body, the meta is 11 bytes, for 26 in all.
	 */
	protected final synchronized int getBodyLength() throws IOException {
		if (metaBytes == null) {
			buildMeta();
		}

		if (prefixBytes == null) {
			buildPrefix();
		}

		int length = 0;
		length += prefixBytes.length;
		length += metaBytes.length;
		if (body != null) {
			length += body.length;
		}
		return length;
	}

	protected final synchronized InputStream openBody() throws IOException {
		if (metaBytes == null) {
			buildMeta();
		}

		if (prefixBytes == null) {
			buildPrefix();
		}

		// Without a body, only the prefix and the meta block are streamed.
		if (body == null) {
			return new ConcatInputStream(
					new ByteArrayInputStream(prefixBytes),
					new ByteArrayInputStream(metaBytes));
		}
		return new ConcatInputStream(
				new ByteArrayInputStream(prefixBytes),
				new ByteArrayInputStream(metaBytes),
				new ByteArrayInputStream(body));
	}
}
