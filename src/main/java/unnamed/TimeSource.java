package unnamed;

/**
 * Provides the server time, requested on demand.
 */
public final class TimeSource {

    /** true if a request has already been made. */
    private boolean started;

    /**
     * The last known GMT time, or 0 if none is known.
     */
    private long cachedTime;

    /**
     * True while a refresh is wanted. While it is set, each call
     * to getTime() asks for the time again.
     */
    private boolean refreshing;

    /**
     * The one and only instance.
     */
    private static TimeSource instance;

    /**
     * Hidden constructor.
     */
    private TimeSource() {
        initialize();
        // Request the time if a refresh is wanted.
        if (refreshing) {
            requestTime();
        }
    }

    /**
     * Returns the single instance.
     */
    public static synchronized TimeSource getInstance() {
        if (instance == null) {
            instance = new TimeSource();
        }
        return instance;
    }

    /**
     * Requests the time from the server, unless a request has already
     * been made or there is no dispatcher.
     */
    private synchronized void requestTime() {
        if (!started) {
            Dispatcher dispatcher = Dispatcher.getInstance();
            if (dispatcher != null) {
                started = true;
                refreshing = true;
                cachedTime = 0;
                ResourceEntry res = new ResourceEntry("g:c", 0);
                res.setHandler(new LongResponseHandler(this));
                dispatcher.dispatch(res, false);
            }
        }
    }

    // Setters for LongResponseHandler, which stores the server's answer.
    static void setTime(TimeSource source, long time) {
        source.cachedTime = time;
    }

    static void setRefreshing(TimeSource source, boolean refreshing) {
        source.refreshing = refreshing;
    }

    static void setStarted(TimeSource source, boolean started) {
        source.started = started;
    }

    private synchronized void loadCache() {
    }

    private synchronized void checkNetwork() {
    }

    private synchronized void initialize() {
    }

    /**
     * Returns the current GMT time. This is the last known value of the GMT time
     * received from the server.
     * 
     * @return the last known GMT time or 0 if no time is known.
     */
    public final synchronized long getTime() {
        // First check if we are already processing a request.
        if (refreshing) {
            // Ask again and return the current (possibly old) value.
            requestTime();
            return cachedTime;
        }
        // If there is no cache value, try to see if we're online.
        if (cachedTime == 0) {
            checkNetwork();
        }
        // If we're still offline, try to load a cached value.
        if (cachedTime == 0) {
            loadCache();
        }
        // If we don't have a value yet, request one from the server.
        if (cachedTime == 0) {
            requestTime();
        }
        return cachedTime;
    }
}
