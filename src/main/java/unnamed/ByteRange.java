package unnamed;

/**
 * Represents a byte range: the offset and length of a contiguous block.
 */
final class ByteRange {
    /** Start of range. */
    int offset;

    /** Length of range. */
    int length;

    /**
     * Constructor.
     */
    public ByteRange(RequestQueue manager, int offset, int length) {
        this.offset = offset;
        this.length = length;
    }
}
