/*
 * Stand-in for the JSR 211 ContentHandlerServer: a queue of the gallery's requests (see
 * Registry). A listener is told of every request that arrives, and of pending ones when it is set.
 */
package javax.microedition.content;

import java.util.Vector;

public class ContentHandlerServer {

    private final Vector requests = new Vector();
    private RequestListener listener;

    synchronized void add(Invocation invocation) {
        requests.addElement(invocation);
    }

    void deliver(Invocation invocation) {
        add(invocation);
        final RequestListener current = listener;
        if (current != null) {
            new Thread() {
                public void run() {
                    current.invocationRequestNotify(ContentHandlerServer.this);
                }
            }.start();
        }
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
        if (listener != null && !requests.isEmpty()) {
            listener.invocationRequestNotify(this);
        }
    }

    /** Takes the oldest pending request, or null; this stand-in never waits. */
    public synchronized Invocation getRequest(boolean wait) {
        if (requests.isEmpty()) {
            return null;
        }
        Invocation invocation = (Invocation) requests.firstElement();
        requests.removeElementAt(0);
        return invocation;
    }

    public boolean finish(Invocation invocation, int status) {
        if (invocation == null) {
            throw new NullPointerException();
        }
        invocation.status = status;
        System.out.println("Gallery request finished with status " + status + ": " + invocation.getURL());
        return false;
    }
}
