package unnamed;

import com.sonyericsson.youtubeuploader.VideoUploader;

import java.io.IOException;
import java.io.InputStream;

/** A reference to a resource. */
public abstract class Resource implements Body {

    /** The listener to report when done. */
    private VideoUploader listener;

    /** The resource key. */
    private String key;

    /** The limit to how many times the user can retry. */
    private int limit = 3;

    /** Discards any cached data. */
    public abstract void invalidate();
    
    /** Returns the length of the resource. */
    public abstract int getLength() throws IOException;

    /** Returns an input stream to read the resource. */
    public abstract InputStream openStream() throws IOException;

    /**
     * Returns the listener to inform when the response is ready.
     */
    public final synchronized VideoUploader getListener() {
        return listener;
    }

    /**
     * Returns the key associated with this resource.
     */
    public final synchronized String getKey() {
        return key;
    }

    /**
     * Returns the max times the user can re-try, default 3.
     */
    public final synchronized int getMaxRetries() {
        return limit;
    }

    /**
     * Maximum number of parallell byte-range requests that the client
     * may use.
     */
    public final synchronized int getWindowSize() {
        return limit;
    }

    /**
     * Sets the listener.
     */
    public final synchronized void setListener(VideoUploader listener) {
        this.listener = listener;
    }

    /**
     * Sets the resource key.
     */
    public final synchronized void setKey(String key) {
        this.key = key;
    }
}
