/*
 * Records each request's outcome on its OutgoingMessage, wrapping either the response or the
 * exception in a Transfer. It then asks the queue's dispatcher to schedule again.
 */
package unnamed;

import java.io.IOException;

final class CompletionHandler implements Connectable {
	private final RequestQueue owner;

	private CompletionHandler(RequestQueue owner) {
		this.owner = owner;
	}

	public final void onResponse(DataSource req, Response resp) {
		final OutgoingMessage r = (OutgoingMessage) req;
		try {
			r.setResult(new Transfer(resp));
		} catch (IOException ex) {
			r.setResult(new Transfer(ex));
		} finally {
			// In finally, so the dispatcher is rescheduled even when building the Transfer throws.
			RequestQueue.getDispatcher(owner).schedule();
		}
	}

	public final void onError(final DataSource req, Exception cause) {
		try {
			final OutgoingMessage r = (OutgoingMessage) req;
			r.setResult(new Transfer(cause));
		} finally {
			RequestQueue.getDispatcher(owner).schedule();
		}
	}

	/**
	 * The marker argument only selects this package-visible constructor.
	 */
	CompletionHandler(RequestQueue owner, ConstructorMarker marker) {
		this(owner);
	}
}
