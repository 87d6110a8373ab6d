/*
 * Stand-in for the JSR 211 ContentHandlerException (see Registry).
 */
package javax.microedition.content;

import java.io.IOException;

public class ContentHandlerException extends IOException {

    public ContentHandlerException(String reason) {
        super(reason);
    }
}
