package unnamed;

/**
 * A simple implementation of the classic circular buffer.
 */
final class RingBuffer {
    /** Lock object. */
    private final Object lock = new Object();

    /** Byte array. */
    private final byte[] buffer;

    /** Read index. */
    private int iread;

    /** Write index. */
    private int iwrite;

    /** True if the ring buffer has been closed. */
    private boolean closed;

    /**
     * Creates a new ring buffer.
     * 
     * @param bufferSize size of the ring buffer.
     */
    public RingBuffer(int bufferSize) {
        if (bufferSize <= 0) {
            throw new IllegalArgumentException("bufferSize " + bufferSize);
        }
        this.buffer = new byte[bufferSize + 1];
    }

    /**
     * Writes bytes to the ring buffer. This method may block if the
     * ring buffer is full.
     * 
     * @param data array of bytes to write.
     * @param length number of bytes from <code>data</code>
     *     to write (starting at offset 0.)
     */
    public final void write(byte[] data, int length) {
        synchronized (lock) {
            for (int i = 0; i < length; i++) {
        		int next = (iwrite + 1) % buffer.length;
            	while (next == iread) {
                    // Buffer is full. Wake up readers, wait.
                    try {
                        lock.notifyAll();
                        lock.wait();
                    } catch (InterruptedException e) {
                        // Ignore and keep waiting.
                    }
                }
                buffer[iwrite] = data[i];
                iwrite = next;
            }
            // Wake up anyone
            lock.notifyAll();
        }
    }

    /**
     * Reads a single byte from the ring buffer, or -1 if there are no
     * more bytes to be read. This method may block until the next byte
     * is available, or may block until the ring buffer is closed.
     */
    public final int read() {
        synchronized (lock) {
        	while (iwrite == iread) {
                if (this.closed) {
                    return -1;
                }
                // Ring buffer is empty - wait until there is
                // something.
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // Ignore and keep waiting.
                }
            }
            int result = buffer[iread] & 0xFF;
            iread = (iread + 1) % buffer.length;
            lock.notifyAll();
            return result;
        }
    }

    /**
     * Closes the ring buffer, causing the next read to return -1 when
     * the ring buffer is empty.
     */
    public final void close() {
        synchronized (lock) {
            this.closed = true;
            lock.notifyAll();
        }
    }
}
