/*
 * Adapts a WspRequest to the Resource type by forwarding parts, headers, invalidation, the stream
 * and the length to it. The delegate is created with the uri and the value 2.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class WrappedRequest extends Resource {
	private WspRequest delegate;

	public WrappedRequest(String uri, int type) {
		this.delegate = new WspRequest(uri, 2);
	}

	public final void setPayload(MessagePart part) {
		delegate.addPart(part);
	}

	public final void setHeader(String key, String value) {
		delegate.setHeader(key, value);
	}

	public final void setContentType(String contentType) {
		// The content type is passed on as the "Content-Type" header.
		delegate.setHeader("Content-Type", contentType);
	}

	public final void invalidate() {
		delegate.invalidate();
	}

	public final InputStream openStream() throws IOException {
		return delegate.openStream();
	}

	public final int getLength() throws IOException {
		return delegate.getLength();
	}
}
