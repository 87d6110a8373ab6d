/*
 * Bridges transport callbacks to PendingRequest: each response or error is wrapped in a Reply
 * stored on the Message, and the queue's worker is woken in every case.
 */
package unnamed;

import java.io.IOException;

final class RequestCallback implements ResponseListener {

  private final RequestQueue queue;

  public final void onResponse(Transaction transaction, Response response) {
    Message message = (Message) transaction;
    try {
      message.setResponse(new Reply(response));
    } catch (IOException ex) {
      // A failure while wrapping the response still yields a Reply, carrying the exception.
      message.setResponse(new Reply(ex));
    }
    finally {
      RequestQueue.getWorker(queue).wake();
    }
  }

  public final void onError(Transaction transaction, Exception error) {
    try {
      Message message = (Message) transaction;
      message.setResponse(new Reply(error));
    }
    finally {
      RequestQueue.getWorker(queue).wake();
    }
  }

  private RequestCallback(RequestQueue queue, byte b) {
    this.queue = queue;
  }

  RequestCallback(RequestQueue queue) {
    this(queue, (byte) 0);
  }

}
