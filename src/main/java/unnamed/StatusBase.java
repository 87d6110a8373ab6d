/*
 * Holds an int status behind a synchronized getter and setter for subclasses.
 */
package unnamed;

public abstract class StatusBase {
	private int status;

	public final synchronized int getStatus() {
		return status;
	}

	public final synchronized void setStatus(int status) {
		this.status = status;
	}
}
