package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Represents a download that is currently in progress.
 */
final class Download {
	private final RequestQueue manager;
	Resource resource; 

    /** Stream over the data being sent. */
    private DataInputStream input;

    /** The error that occured during the download, if any. */
    private Exception error;

    /** The resource key. */
    private String key;

    /** The content type of the resource. */
    private String contentType;

    /** A vector of messages whose responses are still being waited for. */
    private Vector pending;

    /** The ranges that have to be sent. */
    private Vector ranges;

    /** The window size, or how many parallell requests are allowed
     * whose answers are still being waited for. */
    private int windowSize;

    /**
     * The number of active requests. If the application still
     * haven't got a reply to all active requests, there's no
     * use in issuing any more requests.
     */
    private int activeCount;

    /** The number of bytes that have already been read from the input. */
    private int bytesRead;

    /** The total number of bytes to be sent. */
    private int totalLength;

    /** The maximum number of retries. */
    private int maxRetries;

    /** The number of failed responses counted toward the retry limit. */
    private int retryCount;
    
    /**
     * The number of times we've received a response from the server,
     * regardless of content.
     */
    private int responseCount;

    /** Time of the last speed measurement (ms). */
    private long startTime;

    /** Number of bytes read at the last speed measurement. */
    private int startBytes;

    /** Bytes per second. For stats. */
    private int speed;

    /**
     * Single downloaded response (if there is one). Presence of this
     * indicates that the download is done.
     */
    private Response response;

    public Download(RequestQueue manager, Resource body) {
        this.manager = manager;
        pending = new Vector();
        activeCount = 1;
        try {
            resource = body;
            key = body.getKey();
            contentType = manager.lookupContentType(key);
            windowSize = body.getWindowSize();
            maxRetries = body.getMaxRetries();
            totalLength = RequestQueue.getTransport(manager).getLength() + body.getLength();
        } catch (IOException e) {
            error = e;
        } catch (RuntimeException e) {
            error = e;
        }
    }

    /** Creates a request message. */
    private OutgoingMessage createRequest() {
        OutgoingMessage msg = new OutgoingMessage();
        msg.setHandler(new CompletionHandler(manager));
        msg.setStatus(0);
        return msg;
    }

    /** Reads bytes from the body. */
    private byte[] readBytes(int offset, int length) throws IOException {
        if (offset < bytesRead) {
            input.close();
            input = null;
        }
        if (input == null) {
            bytesRead = 0;
            input = new DataInputStream(new ConcatInputStream(RequestQueue.getTransport(manager).openStream(), resource.openStream()));
        }
        while (offset > bytesRead) {
            bytesRead += input.skipBytes(offset - bytesRead);
        }
        byte[] data = new byte[length];
        input.readFully(data);
        bytesRead += length;
        return data;
    }

    /** Takes a response and performs necessary action. */
    private boolean handleResponse(Transfer transfer) {
        if (transfer.isFailed()) {
            return false;
        }
        switch (transfer.getCode()) {
        case 0:
            if (contentType == null) {
                contentType = transfer.getContentType();
                manager.storeContentType(key, contentType);
            }
            int n = transfer.getRangeCount();
            if (n == 0) {
                try {
                    InputStream stream = transfer.openStream();
                    DataInputStream data = new DataInputStream(stream);
                    response = new MessageReader(data).readMessage();
                } catch (IOException e) {
                    error = e;
                }
            } else if (ranges == null) {
                // Remember the ranges given in the response.
                ranges = new Vector();
                int[] offsets = transfer.getOffsets();
                int[] lengths = transfer.getLengths();
                for (int i = 0; i < n; i++) {
                    ranges.addElement(new ByteRange(manager, offsets[i], lengths[i]));
                }
            }
            return true;
        case -4:
            // Forget the stored content type and the ranges.
            manager.removeKey(key);
            contentType = null;
            ranges = null;
            return true;
        default:
            return false;
        }
    }

    /** Processes an incoming message. */
    public final void process() {
        // A handled message is removed, so the next one moves into
        // slot i; a resent message or one still without a result is
        // passed over.
        for (int i = 0; i < pending.size();) {
            OutgoingMessage msg = (OutgoingMessage) pending.elementAt(i);
            Transfer transfer = msg.getResult();
            if (transfer != null) {
                responseCount++;
                if (handleResponse(transfer)) {
                    if (activeCount < windowSize) {
                        // increase window size.
                        activeCount++;
                    }
                    retryCount = 0;
                    // discard this message.
                    pending.removeElementAt(i);
                } else {
	            	retryCount++;
	            	if (retryCount < maxRetries) {
	            	    // clear the current response and try again             
	            	    msg.setResult((Transfer) null);
	            	    RequestQueue.getConfig(manager).dispatch(msg, true);
	            	    i++;
	            	} else {
	                    // Too many retries; record the error.
	            	    if (transfer.isFailed()) {
	            	        error = transfer.getFailure();
	            	    } else {
	            	        error = new ResponseError(transfer.getCode());
	            	    }
	                    pending.removeElementAt(i);
	            	}
                }
                transfer.release();
            } else {
                i++;
            }
        }

        // Before we start adding more requests, let's update the
        // totals and see if we should send a progress report.
        // Remember, a response may be received even though some
        // responses are still pending!
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            startBytes = bytesRead;
        }
        else {
        	long now = System.currentTimeMillis();
        	int bytesPerSecond = now == startTime ? 0 : (bytesRead - startBytes) * 1000 / (int) (now - startTime);
			if (bytesPerSecond > 0) {
			    if (responseCount > 0) {
			        if (speed == 0) {
			            // First successful delivery.
			            speed = bytesPerSecond;
			        }
			        else {
			            // Update exponentially weighted moving average.
			            speed = speed + ((bytesPerSecond - speed) >> 2);
			        }
			        long timeRemaining;
			        if (responseCount > 0) {
			            long bytesRemaining = totalLength - bytesRead;
			            timeRemaining = bytesRemaining / speed;
			            new DeliveryTask(RequestQueue.getWorker(manager), resource, bytesRead, timeRemaining).enqueue();
			        }
			        else {
			            new DeliveryTask(RequestQueue.getWorker(manager), resource, bytesRead, -1).enqueue();
			        }
			    }
				startTime = now;
				startBytes = bytesRead;
			}
        }
        
        // A finished download closes its input.
        if ((error != null || response != null) && input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
            input = null;
        }

        // If an error has occured, remove this download from
        // the pending list and forward report.
        if (error != null) {
            synchronized (RequestQueue.getLock(manager)) {
                RequestQueue.getPending(manager).removeElement(this);
            }
            new DeliveryTask(RequestQueue.getWorker(manager), resource, error).enqueue();
            return;
        }
        if (response != null) {
            synchronized (RequestQueue.getLock(manager)) {
                RequestQueue.getPending(manager).removeElement(this);
            }
            new DeliveryTask(RequestQueue.getWorker(manager), resource, response).enqueue();
            return;
        }

        // Discard fulfilled ranges.
        if (ranges != null && ranges.size() == 0 && pending.size() == 0) {
            ranges = null;
        }

        // Issue new requests.
        try {
            int n = activeCount - pending.size();
            OutgoingMessage[] messages = null;
            if (contentType == null) {
                // No content type yet: send the first block once
                // no messages are pending.
                if (pending.size() == 0) {
                	int length = Math.min(totalLength, 0x18000);
                	OutgoingMessage request = createRequest();

                    // Include a "Length" header in order for the client
                    // to be able to calculate download progress.
                    request.putHeader("Length", Integer.toString(totalLength));
                	request.setStatusAndBody(0, readBytes(0, length));
                	messages = new OutgoingMessage[] { request };
                }
            }
            else if (ranges == null) {
                // Send only the content type, once no messages
                // are pending.
                if (pending.size() == 0) {
                    OutgoingMessage request = createRequest();
                    request.setContentType(contentType);
                    request.setStatusAndBody(0, null);
                    messages = new OutgoingMessage[] { request };
                }
            } else {
                // Try to complete all n messages.
                messages = new OutgoingMessage[n];
                for (int i = 0; i < n; i++) {
                    if (ranges.size() == 0) {
                        break;
                    }
                    ByteRange range = (ByteRange) ranges.firstElement();
                    int offset = range.offset;
                    int length = Math.min(range.length, 0x18000);
                    if (range.length > length) {
                        range.offset += length;
                        range.length -= length;
                    }
                    else {
                        ranges.removeElementAt(0);
                    }
                    OutgoingMessage request = createRequest();
                    request.setContentType(contentType);
                    request.setStatusAndBody(offset, readBytes(offset, length));
                    messages[i] = request;
                }
            }
            if (messages != null) {
                for (int i = 0; i < messages.length; i++) {
                    if (messages[i] != null) {
                        pending.addElement(messages[i]);
                        RequestQueue.getConfig(manager).dispatch(messages[i], true);
                    }
                }
            }
        } catch (IOException e) {
            error = e;
        }
    }
}
