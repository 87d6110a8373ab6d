/*
 * Drains an EventBatcher on its own thread: it waits on the shared lock until flushRequested is
 * set, clears the flag, moves every pending event into an array and passes that array to the sink.
 */
package unnamed;

final class BatchWorker implements Runnable {

  /** 事件批处理对象. */
  private final EventBatcher batcher;

  /**
   * 
   * @param owner 事件批处理对象
   */
  BatchWorker(EventBatcher owner) {
    this.batcher = owner;
  }

  /**
   * 线程主方法.
   */
  public final void run() {
    for (;;) {
      Object[] batch;

      synchronized (this.batcher.lock) {
        while (!this.batcher.flushRequested) {
          try {
            this.batcher.lock.wait();
          } catch (InterruptedException ex) {
            // continue
          }
        }

        if (!this.batcher.flushRequested ) {
          continue;
        }

        this.batcher.flushRequested = false;

        batch = new Object[this.batcher.pending.size()];
        this.batcher.pending.copyInto(batch);
        this.batcher.pending.removeAllElements();
      }

      // The sink is called after leaving the lock, so enqueue is not blocked meanwhile, and a
      // failing sink only prints its trace before the loop waits again.
      try {
        this.batcher.sink.accept(batch);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

}
