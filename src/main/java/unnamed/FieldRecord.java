/*
 * Receives one field's raw bytes, identified by a byte field code.
 */
package unnamed;

public interface FieldRecord {
    void setField(byte field, byte[] value);
}
