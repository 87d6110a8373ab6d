package unnamed;

/**
 * An action performed when something it listens to changes.
 */
public interface Action {

    /**
     * Triggers an action.
     */
    public void perform();

}
