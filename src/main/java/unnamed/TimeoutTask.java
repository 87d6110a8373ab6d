/*
 * When it fires and the loader thread is still waiting, it marks the thread timed out and asks the
 * dispatcher to reconnect, all under the dispatcher lock. Then, outside the lock, it cancels the
 * given requests and fails them with an ErrorResult.
 */
package unnamed;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	private final LoaderThread owner;
	private final Object[] args;

	TimeoutTask(LoaderThread owner, Object[] args) {
		this.owner = owner;
		this.args = args;
	}

	public final void run() {
		synchronized (LoaderThread.getDispatcher(owner).lock) {
			if (LoaderThread.isWaiting(owner)) {
				LoaderThread.setTimedOut(owner, true);
				Dispatcher.reconnect(LoaderThread.getDispatcher(owner));
			}
		}

		// This runs whether or not the loader was waiting.
		Dispatcher.cancelRequests(LoaderThread.getDispatcher(owner), args);
		Dispatcher.failRequests(LoaderThread.getDispatcher(owner), args, new ErrorResult());
	}
}
