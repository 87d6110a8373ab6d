/*
 * A worker-queue job that takes the first download in the manager's pending list while holding the
 * manager's lock. It then processes that download outside the lock, and does nothing if the list
 * is empty.
 */
package unnamed;

final class PumpTask extends Job {

    private final RequestQueue manager;

    /**
     * Constructor.
     */

    public PumpTask(RequestQueue manager, TaskQueue worker) {
        super(worker);
        this.manager = manager;
    }

    public final void execute() {
        // Only the first pending download is processed.
        Download download = null;
        synchronized (RequestQueue.getLock(manager)) {
            if (RequestQueue.getPending(manager).size() > 0) {
                download = (Download) RequestQueue.getPending(manager).elementAt(0);
            }
        }
        if (download != null) {
            download.process();
        }
    }
}
