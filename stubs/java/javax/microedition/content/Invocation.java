/*
 * Stand-in for the JSR 211 Invocation: one video shared by the gallery (see Registry).
 */
package javax.microedition.content;

public class Invocation {

    private final String url;
    int status;

    Invocation(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
