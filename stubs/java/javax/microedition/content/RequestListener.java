/*
 * Stand-in for the JSR 211 RequestListener (see Registry).
 */
package javax.microedition.content;

public interface RequestListener {

    void invocationRequestNotify(ContentHandlerServer handler);
}
