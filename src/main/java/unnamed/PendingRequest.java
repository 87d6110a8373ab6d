/*
 * Drives one upload of a stored record followed by a request body through a RequestQueue, in
 * chunks of at most 4096 bytes. Each pump call polls outstanding Messages for Replies, applies
 * them, updates a smoothed rate and progress notice, then sends more. With no token it sends the
 * first chunk with the total length. With a token but no range list it asks the server for ranges,
 * and with ranges it keeps up to activeCount chunks in flight. Finishing with a result or an error
 * removes this object from the queue's pending list and posts a Notifier.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final class PendingRequest {

  private final RequestQueue queue;
  private int retryLimit;
  private int retries;
  private int activeCount;
  private int maxActive;
  private Vector ranges;
  Request request;
  private String key;
  private String token;
  private int offset;
  private int total;
  private long startTime;
  private int startOffset;
  private int tick;
  private int rate;
  private Vector pendingRequests;
  private Response result;
  private Exception error;
  private DataInputStream reader;

  /**
   * Setup failures are stored in error rather than thrown, so the first pump reports them.
   */
  public PendingRequest(RequestQueue queue, Request request) {
    this.queue = queue;
    pendingRequests = new Vector();
    activeCount = 1;
    try {
      this.request = request;
      key = request.getKey();
      // A token saved under this key by an earlier handleUpdate lets the upload continue without
      // resending the first chunk.
      token = queue.getEntry(key);
      maxActive = request.getMaxActive();
      retryLimit = request.getRetryLimit();
      // total spans the stored record plus the request body, the same bytes readRange walks in
      // order.
      total = RequestQueue.getStore(queue).getLength() + request.getLength();      
    } catch (IOException ioe) {
      error = ioe;
    } catch (RuntimeException re) {
      error = re;
    }
  }

  /**
   * Each message reports back through a RequestCallback, which stores the Reply on it and wakes
   * the queue's worker.
   */
  private Message createMessage() {
    Message message = new Message();
    message.setListener(new RequestCallback(queue));
    message.setPriority(0);
    return message;
  }

  /**
   * Reuses one forward-only stream over record then request; an earlier start reopens it from 0.
   * After reading 0..4095, a read at 4096 skips nothing, while one at 0 reopens.
   */
  private byte[] readRange(int start, int length) throws IOException {
    if (start < offset) {
      reader.close();
      reader = null;
    }
    if (reader == null) {
      offset = 0;
      reader = new DataInputStream(
              new ConcatStream(
                      RequestQueue.getStore(queue).openStream(),
                      request.openStream()));
    }
    // skipBytes may skip fewer bytes than asked, so it loops until offset reaches start.
    while (start > offset) {
      offset += reader.skipBytes(start - offset);
    }
    byte[] result = new byte[length];
    reader.readFully(result);
    offset += length;
    return result;
  }

  /**
   * Returns true when the reply was applied, false when it counts as a failure to retry.
   */
  private boolean handleUpdate(Reply reply) {
    if (reply.hasError()) {
      return false;
    }
    int errorCode = reply.getStatus();
    switch (errorCode) {
      case 0 : {
          if (token == null) {
            token = reply.getToken();
            queue.putEntry(key, token);
          }
          int rangeCount = reply.getRangeCount();
          // No ranges means the server's stream carries the final response; a parse failure
          // becomes the error.
          if (rangeCount == 0) {
            try {
              InputStream input = reply.openStream();
              DataInputStream dataInput = new DataInputStream(input);
              result = new ResponseReader(dataInput).readResponse();
            } catch (IOException ioe) {
              this.error = ioe;
            }
          } else if (ranges == null) {
            ranges = new Vector();
            int[] pointers = reply.getRangeOffsets();
            int[] rangeLengths = reply.getRangeLengths();
            for (int i = 0; i < rangeCount; i++) {
              ranges.addElement(new Chunk(queue, pointers[i], rangeLengths[i]));
            }
          }
          return true;
        }
      // Status -4 drops the saved token and ranges, so the next pump starts over with the first
      // chunk.
      case -4 : {
          queue.removeEntry(key);
          token = null;
          ranges = null;
          return true;
        }
      default : {
          return false;
        }
    }
  }

  public final void pump() {
    int i = 0;
    while (i < pendingRequests.size()) {
      Message message = (Message) pendingRequests.elementAt(i);
      Reply reply = message.getResponse();
      if (reply != null) {
        tick++;
        if (handleUpdate(reply)) {
          // Each success widens the send window by one up to maxActive: with maxActive 3 it grows
          // 1, 2, 3.
          if (activeCount < maxActive) {
            activeCount++;
          }
          // Any handled reply resets retries, so only failures in a row count toward the limit.
          retries = 0;
          pendingRequests.removeElementAt(i);
        } else {
          // The failed message is resent with its reply cleared and stays listed, so the loop
          // steps past it.
          if (++retries < retryLimit) {
            message.setResponse(null);
            RequestQueue.getTransport(queue).enqueue(message, true);
            i++;
          } else {
            // Out of retries: a transport error is kept, otherwise the status is wrapped in a
            // Failure.
            if (reply.hasError()) {
              this.error = reply.getError();
            } else {
              this.error = new Failure(reply.getStatus());
            }
            pendingRequests.removeElementAt(i);
          }
        }
        reply.close();
      } else {
        // No reply yet: the message stays and the next one is looked at.
        i++;
      }
    }
    // The first call only records a starting point; later calls measure bytes read since then.
    if (startTime == 0L) {
      startTime = System.currentTimeMillis();
      startOffset = offset;
    } else {
      long now = System.currentTimeMillis();
      int elapsed = (int) (now - startTime);
      // Bytes per second since the last sample: 8192 bytes in 2000 ms gives 4096; a zero interval
      // gives 0.
      int bpsNow = elapsed == 0 ? 0 : ((offset - startOffset) * 1000) / elapsed;
      if (bpsNow > 0) {
        if (tick > 2) {
          if (rate == 0) {
            rate = bpsNow;
          } else {
            // Moves the rate a quarter of the way to the sample: rate 4000 and sample 8000 give
            // 5000.
            rate += (bpsNow - rate) >> 2;
          }
          if (tick > 4) {
            // From the fifth reply on, remaining seconds are estimated, e.g. 40960 bytes left at
            // 4096 B/s gives 10; earlier notices send -1.
            long seconds = (total - offset)/rate;
            new Notifier(RequestQueue.getLogger(queue), request, offset, seconds).post();
          } else {
            new Notifier(RequestQueue.getLogger(queue), request, offset, -1L).post();
          }
        }
        // The window restarts only after a positive sample, so slow intervals accumulate.
        startTime = now;
        startOffset = offset;
      }
    }

    // A finished request closes its reader over the record and the request.
    if ((error != null || result != null) && reader != null) {
      try {
        reader.close();
      } catch (IOException ioe) {
      }
      reader = null;
    }
    // An error is reported ahead of a result when both are set.
    if (error != null) {
      synchronized (RequestQueue.getLock(queue)) {
        RequestQueue.getPending(queue).removeElement(this);
      }
      new Notifier(RequestQueue.getLogger(queue), request, error).post();
      return;
    }
    if (result != null) {
      synchronized (RequestQueue.getLock(queue)) {
        RequestQueue.getPending(queue).removeElement(this);
      }
      new Notifier(RequestQueue.getLogger(queue), request, result).post();
      return;
    }
    // Once all chunks are sent and answered, dropping the list makes the next branch ask the
    // server again, which lists more ranges or returns the final response.
    if (ranges != null && ranges.size() == 0 && pendingRequests.size() == 0) {
      ranges = null;
    }
    try {
      int spaces = activeCount - pendingRequests.size();
      Message[] messages = null;
      // The first-chunk and range-query branches send only when nothing is pending.
      if (token == null) {
        if (pendingRequests.size() == 0) {
          int offset = 0;
          // The first chunk starts at 0 and carries total in a Length header; total 10000 sends
          // bytes 0..4095.
          int length = Math.min(total, 4096);
          Message message = createMessage();
          message.setHeader("Length", Integer.toString(total));
          message.setPayload(offset, readRange(offset, length));
          messages = new Message[1];
          messages[0] = message;
        }
      } else if (ranges == null) {
        if (pendingRequests.size() == 0) {
          Message message = createMessage();
          message.setUrl(token);
          message.setPayload(0, null);
          messages = new Message[1];
          messages[0] = message;
        }
      } else {
        // Slots left null when ranges run out are skipped below.
        messages = new Message[spaces];
        for (int j = 0; j < spaces && ranges.size() > 0; j++) {
          Chunk chunk = (Chunk) ranges.firstElement();
          int offset = chunk.offset;
          int length = Math.min(chunk.length, 4096);
          // A range over 4096 is trimmed from the front and stays first: offset 8192 length 10000
          // sends 8192..12287 and leaves 12288 with 5904.
          if (chunk.length > length) {
            chunk.offset = chunk.offset + length;
            chunk.length = chunk.length - length;
          } else {
            ranges.removeElementAt(0);
          }
          Message message = createMessage();
          message.setUrl(token);
          message.setPayload(offset, readRange(offset, length));
          messages[j] = message;
        }
      }
      if (messages != null) {
        for (int j = 0; j < messages.length; j++) {
          final Message message = messages[j];
          if (message != null) {
            pendingRequests.addElement(message);
            RequestQueue.getTransport(queue).enqueue(message, true);
          }
        }
      }
    } catch (IOException ioe) {
      // A read failure while building chunks becomes the error reported on the next pump.
      error = ioe;
    }
  }

}
