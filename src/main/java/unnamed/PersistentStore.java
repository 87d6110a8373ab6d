package unnamed;

import com.sonyericsson.youtubeuploader.VideoUploader;

/**
 * Keeps track of keys and versions of resources.
 */
public abstract class PersistentStore {

	/**
	 * Stores key and version in the cache.
	 * 
	 * @param key cache key, or <code>null</code>.
	 * @param version version of the data, or <code>null</code>.
	 */ 
    protected final synchronized void store(String key, String version) {
        if (key != null) {
           VideoUploader.putValue(key, version);
        }
    }

    /**
	 * Looks up the version stored for a key.
	 * 
	 * @param key cache key, or <code>null</code>.
	 * @return version, or <code>null</code>.
	 */
    protected final synchronized String load(String key) {
        if (key != null) {
        	return VideoUploader.lookupValue(key);
        }
        return null;
    }

    /**
	 * Does nothing.
	 * 
	 * @param key cache key, or <code>null</code>.
	 */
    protected final synchronized void remove(String key) {
    }

    public abstract void onStarted(Resource resource);
    
    public abstract void onFinished(Resource resource);
    
    public abstract void onCancelled(Resource resource);
}
