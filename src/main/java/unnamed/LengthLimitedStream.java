/*
 * Lets at most a set number of bytes be read from a source stream. It signals on a private lock
 * once they are used up, the source ends or a read fails, which releases threads blocked in
 * awaitFinished. Reads go straight to the source until fillBuffer drains the rest into a
 * RingBuffer; after that, read serves bytes from the buffer and rethrows any failure met while
 * filling. close drains unread bytes when there is no buffer, leaving the source just past this
 * body.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class LengthLimitedStream extends InputStream {
	private Object lock = new Object();
	private InputStream source;
	private int remaining;
	private RingBuffer buffer;
	private volatile boolean finished;
	private IOException failure;

	public LengthLimitedStream(InputStream source, int length) {
		this.source = source;
		this.remaining = length;
		// A zero length is finished at once, so awaitFinished never blocks on an empty body.
		if (remaining == 0) {
			markFinished();
		}
	}

	public final void awaitFinished() {
		Object object = lock;
		synchronized (object) {
			// The loop re-checks the flag after each wakeup. Interrupts are swallowed and the wait
			// resumes.
			while (!finished) {
				try {
					this.lock.wait();
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}
	}

	private void markFinished() {
		Object object = lock;
		synchronized (object) {
			if (!finished) {
				finished = true;
				this.lock.notifyAll();
			}
		}
	}

	public final synchronized void close() throws IOException {
		super.close();
		if (buffer == null) {
			while (read() >= 0);
		}
	}

	public final void fillBuffer() {
		synchronized (this) {
			// Returns when nothing remains or a buffer already exists, so only the first call
			// drains the source.
			if (remaining == 0 || buffer != null) {
				return;
			}
			// Capacity is capped at 65536 bytes; with 200 bytes left, the buffer holds 200.
			buffer = new RingBuffer(Math.min(65536, remaining));
		}

		byte[] temp = new byte[1024];
		try {
			while (remaining > 0) {
				int got = readChunk(temp);
				if (got <= 0) {
					throw new IOException("Premature EOF");
				}
				buffer.write(temp, got);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The failure is kept so a reader who reaches the end of the buffer gets it rethrown
			// instead of a normal end of stream.
			failure = e;
		} finally {
			// In finally, so the buffer's end is marked even after an error.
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
		return readOne();
	}

	private int readOne() throws IOException {
		if (remaining <= 0) {
			return -1;
		}

		int result;
		try {
			result = source.read();
			// The count drops only when a byte was actually read. Reaching zero, or the source's
			// end, marks the stream finished.
			if (result < 0 || --remaining == 0) {
				markFinished();
			}
		} catch (IOException ex) {
			markFinished();
			throw ex;
		}
		return result;
	}

	private int readChunk(byte[] buffer) throws IOException {
		if (remaining <= 0) {
			return -1;
		}

		// Reads are limited to what remains, so bytes of the next frame on the shared source are
		// not consumed.
		int blockSize = Math.min(buffer.length, remaining);
		int batchSize = -1;
		try {
			if ((batchSize = source.read(buffer, 0, blockSize)) > 0) {
				remaining -= batchSize;
			}
			if (batchSize <= 0 || remaining == 0) {
				markFinished();
			}
		} catch (IOException ex) {
			markFinished();
			throw ex;
		}

		return batchSize;
	}
}
