/*
 * Timer task whose each run asks its EventBatcher to reschedule its flush.
 */
package unnamed;

import java.util.TimerTask;

public final class PollTask extends TimerTask {
	private final EventBatcher owner;

	protected PollTask(EventBatcher owner) {
		this.owner = owner;
	}

	public final void run() {
		EventBatcher.rescheduleFlush(owner);
	}
}
