/*
 * Body backed by a byte array: each openStream starts a fresh stream at index 0, and close does
 * nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class MemoryBody implements Body {
 
  private byte[] data;

  public final void close() {
  }

  public final int getLength() {
    return data.length;
  }

  public final InputStream openStream() {
    return new ByteArrayInputStream(data);
  }

  public MemoryBody(byte[] data) {
    this.data = data;
  }

}
