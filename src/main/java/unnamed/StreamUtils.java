package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

/**
 * Static helpers for copying streams and for closing streams and connections, printing close
 * failures instead of throwing them.
 */
public final class StreamUtils {

  /**
   * Reads all data from the given input stream and returns it as a byte array.
   * The stream is closed afterwards.
   * 
   * @param stream the input stream to read
   * @param estimatedSize ignored
   * @return the array of data read from the stream
   * @throws NullPointerException if {@code stream} is null
   * @throws IOException if an {@code IOException} is thrown while reading from
   *           the given stream
   */
  public static byte[] readAll(InputStream stream, int estimatedSize)
      throws IOException {
    // The outer finally closes the input stream even when the copy or the close of the output
    // fails.
    try {
      ByteArrayOutputStream byteOutputStream =
          new ByteArrayOutputStream(32);
      try {
        copy(stream, byteOutputStream);
      } finally {
        closeOutputStream(byteOutputStream);
      }
      // toByteArray is still valid after close, because closing a ByteArrayOutputStream does not
      // discard its contents.
      return byteOutputStream.toByteArray();

    } finally {
      closeStream(stream);
    }
  }

  public static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[512];
    int count;
    // This loops until end of stream, so a stream that never ends blocks here.
    while ((count = in.read(buffer)) != -1) {
      out.write(buffer, 0, count);
    }
  }

  public static void closeConnection(Connection connection) {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  public static void closeStream(InputStream stream) {
    try {
      if (stream != null) {
        stream.close();
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  public static void closeOutputStream(OutputStream stream) {
    try {
      if (stream != null) {
        stream.close();
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  private StreamUtils() {}
}
