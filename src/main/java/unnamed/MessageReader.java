/*
 * Reads framed messages from a stream that begins with a two-byte version, which must be 2. Each
 * frame starts with an int length and a two-byte status. Only status 33024 yields a Response over
 * a length-limited view of the body; other frames are skipped and give null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MessageReader {
	private DataInputStream input;
	private LengthLimitedStream currentBody;

	public MessageReader(DataInputStream input) throws IOException {
		this.input = input;
		int version = input.readUnsignedShort();
		if (version != 2) {
			throw new IOException("Unrecognised protocol version");
		}
	}

	public final void close() throws IOException {
		if (currentBody != null) {
			currentBody.awaitFinished();
			currentBody = null;
		}
		input.close();
		input = null;
	}

	public final Response readMessage() throws IOException {
		Response result = null;
		if (currentBody != null) {
			// The next frame header follows the previous body on the same stream, so that body
			// must be fully consumed before it is read.
			currentBody.awaitFinished();
			currentBody = null;
		}

		int length = input.readInt();
		int status = input.readUnsignedShort();
		if (status == 33024) {
			currentBody = new LengthLimitedStream(input, length);
			result = new Response(currentBody);
		} else {
			input.readFully(new byte[length]);
		}
		return result;
	}
}
