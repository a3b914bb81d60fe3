public final class DataRecord {
    public int position;
    public String label;
    public int code;

    protected DataRecord() {
    }
}
