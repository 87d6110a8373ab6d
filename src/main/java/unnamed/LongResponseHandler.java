/*
 * Updates TimeSource from a time response while holding the TimeSource instance lock. A flags
 * value of 200 reads an eight-byte long as the time and clears the refreshing flag; any other
 * value, or a read error, sets the time to 0. Both callbacks clear the started flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class LongResponseHandler implements Connectable {
	private final TimeSource owner;

	LongResponseHandler(TimeSource owner) {
		this.owner = owner;
	}

	public final void onResponse(DataSource req, Response resp) {
		synchronized(TimeSource.getInstance()) {
			try {
				int flags = resp.getFlags();
				int length = resp.getLength();
				// The check is on the flags field from the response header, not on the status.
				if (flags == 200) {
					InputStream is = resp.openStream();
					DataInputStream dis = new DataInputStream(is);
					TimeSource.setTime(owner, dis.readLong());
					TimeSource.setRefreshing(owner, false);
				} else {
					TimeSource.setTime(owner, 0L);
				}
			} catch (IOException e) {
				TimeSource.setTime(owner, 0L);
			} finally {
				TimeSource.setStarted(owner, false);
			}
		}
	}

	public final void onError(DataSource req, Exception cause) {
		synchronized(TimeSource.getInstance()) {
			TimeSource.setStarted(owner, false);
		}
	}
}
