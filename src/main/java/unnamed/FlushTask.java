/*
 * Timer task whose run only calls Flusher.flush on the Flusher given at construction.
 */
package unnamed;

import java.util.TimerTask;

public final class FlushTask extends TimerTask {
  
  private final Flusher owner;

  public final void run() {
    Flusher.flush(owner);
  }

  protected FlushTask(Flusher owner) {
    this.owner = owner;
  }

}
