package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A resource whose content is a key built from device-specific
 * strings and the locale, the time and a URL.
 */
public final class LocaleKey extends DataSource {

    /** The locale system property. */
    private static final String locale;

    /** A unique key representing all significant properties */
    private String cacheKey;

    /** A cached instance of the serialized form. */
    private byte[] serialized;

    /** The URL written after the key and the time. */
    private String url;

    static {
        // The locale specified as e.g. 'en-US'.
        locale = System.getProperty("microedition.locale").replace('-', '_');
    }

    /**
     * Creates a new key, consisting of device-specific
     * properties and the locale.
     * 
     * @param p1 property 1.
     * @param p2 property 2.
     * @param p3 property 3.
     * @param p4 property 4.
     * @param url URL to include in the serialized form.
     */
    public LocaleKey(String p1, String p2, String p3, String p4, String url) {
        StringBuffer key = new StringBuffer();
        key.append(p1);
        key.append(',');
        key.append(p2);
        key.append(',');
        key.append(p3);
        key.append(',');
        key.append(p4);
        key.append(',');
        key.append(locale);
        this.cacheKey = key.toString();
        this.url = url;
    }

    public final long getLastModified() {
        throw new RuntimeException();
    }

    public final boolean isStale() {
        throw new RuntimeException();
    }

    public final void invalidate() {
    }

    /** {@inheritDoc} */
    public final int getLength() throws IOException {
        return serialize().length;
    }

    /** {@inheritDoc} */
    public final InputStream openStream() throws IOException {
        return new ByteArrayInputStream(serialize());
    }

    /** Serializes this instance of LocaleKey into a byte array. */
    private byte[] serialize() throws IOException {
        byte[] result;
        synchronized (this) {
            result = serialized;
        }
        if (result == null) {
            long time = TimeSource.getInstance().getTime();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bo);
            dos.writeShort(2);
            dos.writeByte(0);
            dos.writeUTF(cacheKey);
            dos.writeLong(time);
            dos.writeUTF(url);
            dos.close();
            bo.close();
            result = bo.toByteArray();
            // Keep the result only if the time is known; prefer
            // a result saved in the meantime.
            synchronized (this) {
                if (serialized == null) {
                    if (time != 0L) {
                        serialized = result;
                    }
                }
                else {
                    result = serialized;
                }
            }
        }
        return result;
    }
}
