/*
 * Reads and writes packets keyed by a leading type byte. readFrom fills payload from the stream
 * for incoming types, while writeTo serialises args for outgoing types, so the two switches cover
 * different type sets and element layouts. Contacts travel as ContactItem, often wrapped in an
 * AccountInfo as the first element.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * channelId is read from the "IMSI" property as hexadecimal; the default "5" gives 5.
 */
public final class MessagePacket extends Packet {
	public static final int channelId = Integer
			.parseInt(MORANGE.app.getProperty("IMSI", "5"), 16);

	/**
	 * At end of stream read() returns -1, so the type becomes -1, matches no case and leaves the
	 * payload empty; the same holds for any unlisted type.
	 */
	public final Packet readFrom(InputStream stream) throws IOException {
		this.type = ((byte) stream.read());
		this.payload = new Vector();
        switch (this.type) {
            case 1: {
                this.payload.addElement(new ContactItem(stream));
                this.payload.addElement(new ContactItem(stream));
                this.payload.addElement(StringUtil.fromUtf8(StreamUtil.readBlock(stream)));
                return this;
            }
            case 2: 
            case 3: 
            case 6: 
            case 7: 
            case 26: {
                // Reads items until available() reports nothing left, so the whole rest of the
                // stream must belong to this packet.
                while (stream.available() > 0) {
                    this.payload.addElement(new ContactItem(stream));
                }
                return this;
            }
            case 4: {
                this.payload.addElement(new ContactItem(stream));
                this.payload.addElement(new Byte((byte)stream.read()));
                return this;
            }
            case 10: {
                this.payload.addElement(new AccountInfo(new ContactItem(stream)));
                this.payload.addElement(new Byte((byte)stream.read()));
                return this;
            }
            // A byte, a UTF-8 string and a raw block, the last two read with different length
            // helpers.
            case 18: {
                this.payload.addElement(new Byte((byte)stream.read()));
                this.payload.addElement(StringUtil.fromUtf8(StreamUtil.readBytes(stream)));
                this.payload.addElement(StreamUtil.readBlock(stream));
                return this;
            }
            case 35: {
                this.payload.addElement(new AccountInfo(new ContactItem(stream)));
                ContactItem item = new ContactItem(stream);
                item.setFlag(0, true);
                this.payload.addElement(item);
                return this;
            }
            // The payload is the account, then alternating item and decoded image: a count of 2
            // gives [account, item, image, item, image].
            case 19: 
            case 27: {
                this.payload.addElement(new AccountInfo(new ContactItem(stream)));
                int count = StreamUtil.readShort(stream);
                int i = 0;
                while (i < count) {
                    this.payload.addElement(new ContactItem(stream));
                    this.payload.addElement(ImageCodec.decode(StreamUtil.readBlock(stream)));
                    ++i;
                }
                return this;
            }
            case 28: {
                this.payload.addElement(new AccountInfo(new ContactItem(stream)));
                int count = StreamUtil.readShort(stream);
                int i = 0;
                while (i < count) {
                    this.payload.addElement(new ContactItem(stream));
                    ++i;
                }
                return this;
            }
            case 21: {
                this.payload.addElement(new AccountInfo(new ContactItem(stream)));
                this.payload.addElement(new Byte((byte)stream.read()));
                int count = StreamUtil.readShort(stream);
                int i = 0;
                while (i < count) {
                    this.payload.addElement(new ContactItem(stream));
                    ++i;
                }
                return this;
            }
            case 34: {
                // The count is one unsigned byte, 0 to 255, and each following byte becomes one
                // Byte element.
                int count = stream.read();
                int i = 0;
                while (i < count) {
                    this.payload.addElement(new Byte((byte)stream.read()));
                    ++i;
                }
                return this;
            }
            case 13: {
                // Discards whatever remains, leaving the stream at its end.
                stream.skip(stream.available());
                return this;
            }
        }
        return this;
    }

	/**
	 * Writes the type byte, then a body built from args; type 6 and unlisted types write the type
	 * byte alone.
	 */
	public final void writeTo(OutputStream stream) throws IOException {
		stream.write(this.type);
        switch (this.type) {
            case 1: {
                ContactItem from = (ContactItem)this.args.elementAt(0);
                from.writeTo(stream, 0);
                ContactItem to = (ContactItem)this.args.elementAt(1);
                to.writeTo(stream, 0);
                StreamUtil.writeBlock(stream, StringUtil.toBytes((String) this.args.elementAt(2)));
                break;
            }
            case 2: 
            case 3: 
            case 5: 
            case 11: {
                AccountInfo account = (AccountInfo)this.args.elementAt(0);
                account.contact.writeTo(stream, 0);
                break;
            }
            case 4: {
                AccountInfo account = (AccountInfo)this.args.elementAt(0);
                // Type 4 sends only the contact's id, not the full item.
                account.contact.writeId(stream);
                break;
            }
            case 6: {
                break;
            }
            case 12: 
            case 13: 
            case 29: 
            case 30: {
                AccountInfo account = (AccountInfo)this.args.elementAt(0);
                account.contact.writeTo(stream, 0);
                StreamUtil.writeBytes(stream, StringUtil.toBytes((String) this.args.elementAt(1)));
                break;
            }
            case 18: {
                stream.write(((Byte)this.args.elementAt(0)).byteValue());
                // The short after the byte is always 24.
                StreamUtil.writeShort(stream, 24);
                break;
            }
            case 21: {
                AccountInfo account = (AccountInfo)this.args.elementAt(0);
                account.contact.writeTo(stream, 0);
                stream.write(((Byte)this.args.elementAt(1)).byteValue());
                // The count excludes the account and the byte: 5 args give a count of 3 items.
                StreamUtil.writeShort(stream, this.args.size() - 2);
                int i = 2;
                while (i < this.args.size()) {
                    ContactItem item = (ContactItem)this.args.elementAt(i);
                    item.writeTo(stream, 0);
                    ++i;
                }
                break;
            }
            case 23: {
                AccountInfo account = (AccountInfo)this.args.elementAt(0);
                account.contact.writeTo(stream, 0);
                stream.write(((Byte)this.args.elementAt(1)).byteValue());
                break;
            }
            case 28: {
                AccountInfo account = (AccountInfo)this.args.elementAt(0);
                account.contact.writeTo(stream, 0);
                // The count excludes the leading account: 4 args write 3 items.
                StreamUtil.writeShort(stream, this.args.size() - 1);
                int i = 1;
                while (i < this.args.size()) {
                    ContactItem item = (ContactItem)this.args.elementAt(i);
                    item.writeTo(stream, 0);
                    ++i;
                }
                break;
            }
            case 33: {
                AccountInfo account = (AccountInfo)this.args.elementAt(0);
                account.contact.writeTo(stream, 0);
                StreamUtil.writeBytes(stream, StringUtil.toBytes((String) this.args.elementAt(1)));
                stream.write(((Byte)this.args.elementAt(2)).byteValue());
                break;
            }
        }
    }
}
