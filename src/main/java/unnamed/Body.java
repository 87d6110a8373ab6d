package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A message body: its length in bytes and a stream over its bytes.
 */
public interface Body {

	int getLength();

	InputStream openStream() throws IOException;
}
