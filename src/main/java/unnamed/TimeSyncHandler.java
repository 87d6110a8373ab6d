/*
 * Applies the reply to a time request to the shared TimeSource while holding the TimeSource
 * singleton's lock. A 200 status stores the long read from the body as server time and clears the
 * needs-sync flag; other statuses or read failures store 0 and leave that flag. Every response and
 * onError clear the syncing flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class TimeSyncHandler implements ResponseListener {

  private final TimeSource syncState;

  public final void onResponse(Transaction transaction, Response response) {
    synchronized (TimeSource.getInstance()) {
      try {
        int status = response.getStatus();
        int length = response.getLength();
        if (status == 200) {
          InputStream input = response.openStream();
          DataInputStream dataInput = new DataInputStream(input);
          TimeSource.setServerTime(syncState, dataInput.readLong());
          TimeSource.setNeedsSync(syncState, false);
        } else {
          TimeSource.setServerTime(syncState, 0L);
        }
      } catch (IOException ioe) {
        TimeSource.setServerTime(syncState, 0L);
      }
      finally {
          TimeSource.setSyncing(syncState, false);
      }
    }
  }

  public final void onError(Transaction transaction, Exception error) {
      synchronized (TimeSource.getInstance()) {
          TimeSource.setSyncing(syncState, false);
      }
  }

  TimeSyncHandler(TimeSource time) {
    syncState = time;
  }

}
