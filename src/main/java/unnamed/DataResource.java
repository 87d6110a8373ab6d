package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A 'DataResource' is a concept of a resource that can be retrieved
 * only as a block of data.
 */
public abstract class DataResource extends DataSource {

    /** Version, or zero if not known. */
    private int version;

    /** Serialized header. */
    private byte[] data;

    /**
     * Sets the current resource version, or zero.
     */
    public final synchronized void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the length of the body:
     * 
     * @throws IOException if an I/O error occured.
     */
    protected abstract int getBodyLength() throws IOException;

    /**
     * Opens a stream that returns the contents of the body.
     * 
     * @throws IOException if an I/O error occured.
     */
    protected abstract InputStream openBody() throws IOException;

    /** Builds the header: body length, a zero byte and the version. */
    private void buildHeader() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream(7);
        DataOutputStream dos = new DataOutputStream(header);
        dos.writeInt(getBodyLength());
        byte format = (byte) (0x00);
        dos.writeByte(format);
        dos.writeShort(version);
        dos.close();
        header.close();
        data = header.toByteArray();
    }

    /** {@inheritDoc} */
    public synchronized void invalidate() {
        data = null;
    }

    /** {@inheritDoc} */
    public final synchronized int getLength() throws IOException {
        buildHeader();
        int bodyLength = getBodyLength();
        int headerLength = data.length;
        return headerLength + bodyLength;
    }

    /** {@inheritDoc} */
    public final synchronized InputStream openStream() throws IOException {
        buildHeader();
        return new ConcatInputStream(
                new ByteArrayInputStream(data), 
                openBody());
    }
}
