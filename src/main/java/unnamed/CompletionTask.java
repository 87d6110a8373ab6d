/*
 * Runs on a timer to pass its stored arguments to the owner's Dispatcher. Under the dispatcher's
 * lock it marks the owner started and begins the dispatcher if a start is still needed; prepare
 * and invoke then follow outside that lock.
 */
package unnamed;

import java.util.TimerTask;

final class CompletionTask extends TimerTask {

  private final Worker owner;
  private final Object[] args;

  public final void run() {
    synchronized (Worker.getDispatcher(owner).lock) {
      if (Worker.needsStart(owner)) {
        Worker.setStarted(owner, true);
        Dispatcher.begin(Worker.getDispatcher(owner));
      }
    }
    Dispatcher.prepare(Worker.getDispatcher(owner), args);
    Dispatcher.invoke(Worker.getDispatcher(owner), args, new ProgressListener());
  }

  CompletionTask(Worker instance, Object[] args) {
    owner = instance;
    this.args = args;    
  }

}
