/*
 * Request whose every operation is forwarded to a Connector created from the given url, so
 * configuration, headers, the body stream, its length and close all come from that connection.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class UrlRequest extends Request {

  private Connector delegate;

  public final void configure(Settings settings) {
    delegate.configure(settings);
  }

  public final void addHeader(String name, String value) {
    delegate.addHeader(name, value);
  }

  public final void setUrl(String url) {
    delegate.setUrl(url);
  }

  public final void close() {
    delegate.close();
  }

  public final InputStream openStream() throws IOException {
    return delegate.openStream();
  }

  public final int getLength() throws IOException {
    return delegate.getLength();
  }

  public UrlRequest(String url, int mode) {
    delegate = new Connector(url, 2);
  }

}
