/*
 * Stand-in for the JSR 120 Message (see MessageConnection).
 */
package javax.wireless.messaging;

public interface Message {

    String getAddress();
}
