/*
 * Tracks submitted resources in a pending list guarded by a private lock object and drives them
 * with a TaskQueue worker started in the constructor. Submitting adds an entry and schedules the
 * PumpTask dispatcher. Finishing or cancelling removes the entry and schedules a DeliveryTask on
 * the same worker. The static accessors give the package's helper classes the shared state.
 */
package unnamed;

import java.util.Vector;

public final class RequestQueue extends PersistentStore {
	private Vector pending;
	private Object lock;
	private Dispatcher config;
	private TaskQueue worker;
	private Job dispatcher;
	private LocaleKey transport;

	public RequestQueue(Dispatcher config, LocaleKey transport) {
		super();
		this.pending = new Vector();
		this.lock = new Object();
		this.config = config;
		this.transport = transport;
		worker = new TaskQueue(getClass().getName(), 1);
		dispatcher = new PumpTask(this, worker);
		worker.start();
	}

	public final void onStarted(Resource entry) {
		Object object = lock;
		synchronized (object) {
			int i = pending.size();
			for (int j = 0; j < i; j++) {
				QueueEntry existing = (QueueEntry) pending.elementAt(j);
				// Duplicates are found by identity, so the same resource object cannot be pending
				// twice.
				if (existing.resource == entry) {
					throw new IllegalArgumentException("request is already submitted");
				}
			}
			pending.addElement(new QueueEntry(this, entry));
			dispatcher.schedule();
		}
	}

	public final void onFinished(Resource entry) {
		Object object = lock;
		synchronized (object) {
			int i = pending.size();
			// Only the first matching entry is removed. A resource that is not pending is ignored,
			// so a second finish does nothing.
			for (int j = 0; j < i; j++) {
				QueueEntry existing = (QueueEntry) pending.elementAt(j);
				if (existing.resource == entry) {
					pending.removeElementAt(j);
					final DeliveryTask task = new DeliveryTask(worker, entry);
					task.schedule();
					break;
				}
			}
		}
	}

	public final void onCancelled(Resource entry) {
		// Cancelling follows the same path as finishing, including the scheduled delivery.
		onFinished(entry);
	}

	// Accessors for the helper classes in this package
	static LocaleKey getTransport(RequestQueue q) {
		return q.transport;
	}

	static Dispatcher getConfig(RequestQueue q) {
		return q.config;
	}

	static Object getLock(RequestQueue q) {
		return q.lock;
	}

	static Vector getPending(RequestQueue q) {
		return q.pending;
	}

	static TaskQueue getWorker(RequestQueue q) {
		return q.worker;
	}

	static Job getDispatcher(RequestQueue q) {
		return q.dispatcher;
	}
}
