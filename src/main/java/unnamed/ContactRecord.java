/*
 * Holds one contact record in a tagged field format: the constructor hands the stream to
 * StreamUtil.readFields with this record as target, and writeTo emits the same four tags setField
 * accepts.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ContactRecord implements FieldRecord {
	public String name;
	public String title;
	public short level;
	public short score;

	public ContactRecord(InputStream stream) throws IOException {
		StreamUtil.readFields(stream, this);
	}

	/**
	 * Tags 1 and 2 are UTF-8 text and tags 3 and 4 are shorts; unknown tags are ignored.
	 */
	public void setField(byte field, byte[] value) {
        switch (field) {
            case 1: {
                this.name = StringUtil.fromUtf8(value);
                break;
            }
            case 2: {
                this.title = StringUtil.fromUtf8(value);
                break;
            }
            case 3: {
                this.level = (short) StreamUtil.parseShort(value);
                return;
            }
            case 4: {
                this.score = (short) StreamUtil.parseShort(value);
                return;
            }
        }
    }

	/**
	 * Writes the byte 4 first, then each tag followed by its value block, in tag order 1 to 4.
	 */
	public void writeTo(OutputStream stream) throws IOException {
		stream.write((byte) 4);
		stream.write((byte) 1);
		StreamUtil.writeBlock(stream, StringUtil.toBytes(this.name));
		stream.write((byte) 2);
		StreamUtil.writeBlock(stream, StringUtil.toBytes(this.title));
		stream.write((byte) 3);
		StreamUtil.writeBlock(stream, StreamUtil.shortToBytes(this.level));
		stream.write((byte) 4);
		StreamUtil.writeBlock(stream, StreamUtil.shortToBytes(this.score));
	}
}
