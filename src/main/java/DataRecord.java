/**
 * Mutable holder for a label with first and last offsets, constructible only within its package.
 */
public final class DataRecord {
    public int lastOffset;
    public String label;
    public int firstOffset;

    protected DataRecord() {
    }
}
