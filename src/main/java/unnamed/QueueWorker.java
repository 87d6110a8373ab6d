package unnamed;

/**
 * A thread that picks jobs from the queue and executes them.
 */
final class QueueWorker implements Runnable {

    /** The queue of worked jobs. */
    private final TaskQueue queue;

    /**
     * Constructor.
     */
    QueueWorker(TaskQueue queue) {
        this.queue = queue;
    }

    /** {@inheritDoc} */
    public final void run() {
    	while (true) {
    	    Job job;
            synchronized (TaskQueue.getLock(queue)) {
                while (TaskQueue.isRunning(queue) && TaskQueue.getQueue(queue).size() == 0) {
                    try {
                        TaskQueue.getLock(queue).wait();
                    } catch (InterruptedException e) {
                    	// Just bail out ASAP.
                        return;
                    }
                }
                if (TaskQueue.isRunning(queue)) {
                    job = (Job) TaskQueue.getQueue(queue).elementAt(0);
                    TaskQueue.getQueue(queue).removeElementAt(0);
                }
                else {
                    return;
                }
            }
            // The job runs outside the lock, so that a job that
            // acquires other locks cannot end up in a lock loop.
            try {
                job.execute();
            } catch (RuntimeException e) {
            	e.printStackTrace();
            	// Don't clob the task queue just because of an
            	// internal error in a specific job.
            }
            Thread.yield();
    	}
    }
}
