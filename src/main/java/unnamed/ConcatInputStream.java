package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Joins several streams together. Always closes a stream when it has
 * been read fully.
 */
public final class ConcatInputStream extends InputStream {

    /** Input streams. */
    private InputStream[] streams = null;

    /** Input stream index. */
    private int index = 0;

    /**
     * Constructor.
     */
    public ConcatInputStream(InputStream s1, InputStream s2) {
        this(new InputStream[] { s1, s2 });
    }

    /**
     * Constructor.
     */
    public ConcatInputStream(InputStream s1, InputStream s2, InputStream s3) {
        this(new InputStream[] { s1, s2, s3 });
    }

    /**
     * Constructor.
     * 
     * @param streams an array of streams to concatenate.
     */
    public ConcatInputStream(InputStream[] streams) {
        this.streams = streams;
    }

    /** Returns the current stream, or null if no more data. */
    private InputStream current() {
        if (streams == null || index >= streams.length) {
            return null;
        }
        return streams[index];
    }

    /** Closes the current stream and advances to the next one. */
    private void advance() {
        if (streams == null || index >= streams.length) {
            return;
        }
        try {
            streams[index].close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        streams[index++] = null;
        if (index >= streams.length) {
            streams = null;
        }
    }

    // Implementations of methods from InputStream

    /** {@inheritDoc} */
    public final synchronized int available() throws IOException {
        InputStream is = current();
        if (is != null) {
            return is.available();
        }
        return 0;
    }

    /** {@inheritDoc} */
    public final synchronized void close() throws IOException {
        if (streams == null) {
            return;
        }
        boolean failed = false;
        while (index < streams.length) {
            try {
                streams[index].close();
            } catch (IOException e) {
                failed = true;
            }
            index++;
        }
        streams = null;
        if (failed == true) {
            throw new IOException();
        }
    }

    /** {@inheritDoc} */
    public final synchronized int read() throws IOException {
        InputStream is;
        int result;
        while ((is = current()) != null) {
            result = is.read();
            if (result != -1) {
                return result;
            }
            advance();
        }
        // No data.
        return -1;
    }

    /** {@inheritDoc} */
    public final synchronized int read(byte[] b, int off, int len)
            throws IOException {
        // If only a subset is read, the other bytes may very well have
        // been set as a result of the real read.
        if (b == null) {
            throw new NullPointerException();
        }
        if (len == 0) {
            return 0;
        }
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (streams == null || index >= streams.length) {
            return -1;
        }
        if (len == 0) {
            return 0;
        }
        // Read and include as many bytes as you can.
        int actualLength = 0;
        InputStream is;
        while (len > 0 && (is = current()) != null) {
            int actualRead = is.read(b, off, len);
            if (actualRead != -1) {
                off += actualRead;
                len -= actualRead;
                actualLength += actualRead;
            }
            else {
                // End of stream. Try the next one.
                advance();
            }
        }
        if (actualLength == 0) {
            return -1;
        }
        else {
            return actualLength;
        }
    }

    /** {@inheritDoc} */
    public final synchronized long skip(long n) throws IOException {
        if (streams == null || index >= streams.length) {
            return 0;
        }
        if (n <= 0) {
            return 0;
        }
        // Read and include as many bytes as you can.
        long actualRead = 0;
        InputStream stream;
        while (n > 0 && (stream = current()) != null) {
            long actualSkip = stream.skip(n);
            if (actualSkip == 0) {
                // If no bytes were read, that may be because we've
                // reached the end of stream. Try to read a byte.
                if (stream.read() != -1) {
                    n--;
                    actualRead++;
                }
                else {
                    advance();
                }
            }
            else {
                n -= actualSkip;
                actualRead += actualSkip;
            }
        }
        return actualRead;
    }
}
