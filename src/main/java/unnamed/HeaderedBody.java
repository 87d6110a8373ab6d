/*
 * Wraps a Response as a Body whose stream starts with a header block. The constructor reads an
 * unsigned count byte and that many name/value pairs written with writeUTF, which leaves the
 * stream at the payload. getLength reports the response length minus the bytes consumed, and close
 * invalidates the response. With a length of 0 or less, or a count of 0, names and values stay
 * null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class HeaderedBody implements Body {

  private Response response;
  private InputStream stream;
  private int length;
  private int headerCount;
  private String[] names;
  private String[] values;

  public final void close() {
    response.invalidate();
  }

  public final int getLength() {
    return length;
  }

  public final InputStream openStream() {
    return stream;
  }

  public HeaderedBody(Response response) throws IOException {
    this.response = response;
    length = response.getLength();
    stream = response.openStream();
    if (length > 0) {
      DataInputStream input = new DataInputStream(stream);
      headerCount = input.readByte() & 0xFF;
      length--;
      if (headerCount > 0) {
        names = new String[headerCount];
        values = new String[headerCount];
        for (int i = 0; i < headerCount; i++) {
          String name = input.readUTF();
          names[i] = name;
          // Counts the two writeUTF length bytes plus one per char, so a name "Host" subtracts 6.
          length -= (name.length() + 2);
          String value = input.readUTF();
          values[i] = value;
          length -= (value.length() + 2);
        }
      }
    }
  }

  public final String[] getNames() {
    return names;
  }

  public final String[] getValues() {
    return values;
  }

}
