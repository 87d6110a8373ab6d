/*
 * Base class holding an int count, read and written under the instance lock.
 */
package unnamed;

public abstract class SizedResource {

  private int count;

  public final synchronized int getCount() {
    return count;
  }

  public final synchronized void setCount(int count) {
    this.count = count;
  }

}
