/*
 * Runs the request's handler on a response and prints any runtime exception it throws. It then
 * marks the request done with the dispatcher and releases the response, which drains its remaining
 * body bytes.
 */
package unnamed;

final class ResponseTask implements Runnable {
	private final LoaderThread owner;
	private final DataSource request;
	private final Response response;

	ResponseTask(LoaderThread owner, DataSource request, Response response) {
		this.owner = owner;
		this.request = request;
		this.response = response;
	}

	public final void run() {
		try {
			request.getHandler().onResponse(request, response);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			// In finally, so both steps run even when the handler throws.
			Dispatcher.requestDone(LoaderThread.getDispatcher(owner), request);
			response.release();
		}
	}
}
