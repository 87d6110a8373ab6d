/*
 * Stand-in for the JSR 75 PIMException (see PIM).
 */
package javax.microedition.pim;

public class PIMException extends Exception {

    public PIMException(String reason) {
        super(reason);
    }
}
