package unnamed;

/**
 * Hands results to the dispatcher, starting a loader thread when needed.
 */
final class ResultListener implements BatchSink {
    private final Dispatcher dispatcher;

    /**
     * Constructor.
     */
    ResultListener(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Delivers results to the dispatcher, or fails them in state 3.
     */
    public final void deliver(Object[] results) {
        synchronized (dispatcher.lock) {
            if (Dispatcher.getState(dispatcher) == 3) {
                Dispatcher.fail(dispatcher, results, new ErrorResult());
            }
            else {
                if (Dispatcher.getActiveCount(dispatcher) == 0
                        && Dispatcher.getWorkerCount(dispatcher) < 3) {
                    new Thread(new LoaderThread(dispatcher)).start();
                }
                for (int i = 0; i < results.length; i++) {
                    dispatcher.pending.addElement(results[i]);
                }
                dispatcher.lock.notifyAll();
            }
        }
    }
}
