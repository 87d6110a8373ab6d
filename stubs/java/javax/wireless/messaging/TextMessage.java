/*
 * Stand-in for the JSR 120 TextMessage (see MessageConnection).
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);

    String getPayloadText();
}
