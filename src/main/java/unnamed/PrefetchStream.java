package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Limits reads to contentLength bytes of a shared stream, either read directly or filled into a
 * ring buffer by prefetch.
 */
public final class PrefetchStream extends InputStream {

 private Object lock = new Object();

  /**
   * done is set once the body is exhausted or fails, which lets ResponseReader move on to the next
   * frame.
   */
  private volatile boolean done;

  public final void awaitDone() {
    synchronized (lock) {
      while (!done) {
        try {
          lock.wait();
        } catch (InterruptedException ie) {
          // Ignore
        }
      }
    }
  }

  private void markDone() {
    synchronized (lock) {
      if (!done) {
        done = true;
        lock.notifyAll();
      }
    }
  }

  private InputStream source;
  private int remaining;
  private RingBuffer buffer;
  /** A failure of the source during prefetch, raised to the reader at the end of the buffer. */
  private IOException failure;

  public final synchronized void close() throws IOException {
    super.close();
    // In direct mode, closing drains the remaining body so the shared stream stays aligned with
    // the next frame.
    if (buffer == null) {
      while (read() >= 0) {
        // drain the rest of the body
      }
    }
  }

  public final void prefetch() {
    synchronized (this) {
      // The buffer is created only once; its capacity is capped at 64 KiB, so a 100000-byte body
      // streams through a 65536-byte buffer.
      if (remaining == 0 || buffer != null) {
        return;
      }
      buffer = new RingBuffer(Math.min(65536, remaining));
    }
    byte[] scratch = new byte[1024];
    try {
      while (remaining > 0) {
        int bytesRead = readChunk(scratch);
        if (bytesRead <= 0) {
          throw new IOException("Premature EOF");
        }
        buffer.write(scratch, bytesRead);
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      failure = ioe;
    } finally {
      // The buffer is closed even after a failure, so readers are not left blocking forever; after
      // a failure the reader gets its error in place of -1.
      buffer.close();
    }
  }

  public final synchronized int read() throws IOException {
    if (buffer != null) {
      int result = buffer.read();
      if (result < 0 && failure != null) {
        throw failure;
      }
      return result;
    }
    return readSingle();
  }

  private int readSingle() throws IOException {
    int result = -1;
    if (remaining > 0) {
      try {
        result = source.read();
        // The stream is marked done on early EOF or when the last byte is read.
        if (result < 0 || --remaining == 0) {
          markDone();
        }
      } catch (IOException ioe) {
        markDone();
        throw ioe;
      }
    }
    return result;
  }

  private int readChunk(byte[] b) throws IOException {
    int bytesRead = -1;
    if (remaining > 0) {
      try {
        if ((bytesRead = source.read(b, 0, Math.min(b.length, remaining))) > 0) {
          remaining = remaining - bytesRead;
        }
        if (bytesRead <= 0 || remaining == 0) {
          markDone();
        }
      } catch (IOException ioe) {
        markDone();
        throw ioe;
      }
    }
    return bytesRead;
  }

  public PrefetchStream(InputStream source, int contentLength) {
    this.source = source;
    remaining = contentLength;
    // An empty body is done from the start.
    if (remaining == 0) {
      markDone();
    }
  }

}
