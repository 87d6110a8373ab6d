/*
 * Reads framed responses from a stream that must start with a version short of 2. Each frame has
 * an int length and an envelope short; frames with envelope 0x8180 yield a Response over a
 * length-limited view, and others are skipped and return null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResponseReader {

  private DataInputStream input;
  private LengthLimitedStream body;

  public final void close() throws IOException {
    if (body != null) {
      body.awaitFinished();
      body = null;
    }
    input.close();
    input = null;
  }

  public final Response readResponse() throws IOException {
    Response result = null;
    // The previous body must be fully consumed before the next frame header can be read.
    if (body != null) {
      body.awaitFinished();
      body = null;
    }
    int contentLength = input.readInt();
    int envelope = input.readUnsignedShort();
    if (envelope == 0x8180) {
      body = new LengthLimitedStream(input, contentLength);
      result = new Response(body);
    } else {
      input.skipBytes(contentLength);
    }
    return result;
  }

  public ResponseReader(DataInputStream input) throws IOException {
    this.input = input;
    int version;
    if ((version = input.readUnsignedShort()) != 2) {
      throw new IOException("Unrecognised protocol version");
    }
  }

}
