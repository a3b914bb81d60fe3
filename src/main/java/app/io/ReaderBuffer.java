/*
 * Loads the whole input stream into a byte array at construction, then serves single-byte reads,
 * big-endian DataInput decoding, backward stepping and byte-pattern search from that array. The
 * array, its size and the read cursor are static fields. Every instance and the static
 * findSequence therefore share one buffer and cursor, and constructing a new instance replaces
 * them. Each read advances position, and available and bytesRead are both measured from it against
 * the length captured at construction.
 */
package app.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ReaderBuffer extends InputStream implements DataInput {

    public static byte[] data;
    public static int size;
    private static int limit;
    public static int position;
    private static int offset;
    private InputStream source;

    public ReaderBuffer(InputStream in) throws IOException {
        offset = 0;
        position = 0;
        source = in;
        // The buffer is sized from what the stream reports as available at this moment, and
        // readFully then fills exactly that many bytes.
        limit = source.available();
        size = limit;
        data = new byte[size];
        if(source!=null) new DataInputStream(source).readFully(data);
    }

    @Override
    public final void close() throws IOException {
        if(source!=null) source.close();
    }

    @Override
    public final int available() {
        return limit - position;
    }

    /**
     * This equals position, because size and limit both hold the captured length; for example,
     * size 10 and position 4 give 10 - 6 = 4.
     */
    public final int bytesRead() {
        return size - available();
    }

    @Override
    public final int read() {
        // Returns an unsigned value from 0 to 255, or -1 at the end, which the typed readers below
        // turn into an EOF IOException.
        if(position>=data.length) return -1;
        else return data[position++] & 0xFF;
    }

    // Steps back one byte and returns it; at the start it jumps to the read position first.
    public final int readBackward() {
        if(position==0) if(available() == size) return -1;
        else position = bytesRead();
        return data[--position] & 0xFF;
    }

    @Override
    public final boolean readBoolean() throws IOException {
        int character;
        if((character = read()) == -1) {
            throw new IOException("EOF");
        } else {
            return character != 0;
        }
    }

    @Override
    public final byte readByte() throws IOException {
        int character;
        if((character = read()) == -1) {
            throw new IOException("EOF");
        } else {
            return (byte) character;
        }
    }

    @Override
    public final char readChar() throws IOException {
        // The operands are evaluated left to right, so the first byte is the high one: 0x12 then
        // 0x34 yields 0x1234.
        return (char) ((readUnsignedByte() << 8) | readUnsignedByte());
    }

    @Override
    public final void readFully(byte[] in) throws IOException {
        // The inherited read(byte[]) fills the array through read() and returns a shorter count or
        // -1 at the end, which triggers the EOF exception here.
        if(read(in)<in.length) throw new IOException("EOF");
    }

    @Override
    public final void readFully(byte[] in,int offset,int length) throws IOException {
        if(read(in,offset,length)<length) throw new IOException("EOF");
    }

    @Override
    public final int readInt() throws IOException {
        return
            readUnsignedByte() << 24 |
            readUnsignedByte() << 16 |
            readUnsignedByte() << 8 |
            readUnsignedByte();
    }

    @Override
    public final long readLong() throws IOException {
        byte[] in = new byte[8];
        readFully(in);
        long value = 0;
        // Each step shifts the accumulated value left by 8 and ORs in the next byte, so the first
        // byte ends up most significant. Masking with 0xFF stops negative bytes from
        // sign-extending over the higher bits.
        for(int i=0;i<in.length;i++) value = value << 8 | in[i] & 0xFF;
        return value;
    }

    @Override
    public final short readShort() throws IOException {
        return (short) ((readUnsignedByte() << 8) | readUnsignedByte());
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        return readByte() & 0xFF;
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        // Masking removes the sign extension of the short, so bytes FF FF read as 65535 instead of
        // -1.
        return readShort() & 0xFFFF;
    }

    @Override
    public final int skipBytes(int bytes) throws IOException {
        return (int) skip(bytes);
    }

    @Override
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public final String readLine() {
        // Returns null only when nothing is left. Otherwise it reads through the next newline and
        // consumes it, drops every carriage return, and turns each byte into one char with no
        // charset decoding.
        if(available()<=0) return null;
        StringBuffer line = new StringBuffer();
        int character;
        while((character = read()) != -1 && character != '\n') {
            if(character != '\r') line.append((char) character);
        }
        return line.toString();
    }

    @Override
    public final String readUTF() throws IOException {
        // A two-byte unsigned big-endian length comes before the bytes, which are decoded as
        // UTF-8.
        int length = readUnsignedShort();
        byte[] buffer = new byte[length];
        readFully(buffer);
        return new String(buffer,0,buffer.length,"UTF-8");
    }

    // Searches forward from the current position; on a full match the position moves to its start.
    public static boolean findSequence(byte[] sequence) {
        int sequenceLength = 0;
        if(sequence==null) return false;
        // The scan starts one byte past the cursor, so a match at the current position is not
        // found. For each candidate start, matching bytes are counted until a mismatch or the end
        // of the array.
        for(int i=(position+1);i<data.length;i++) {
            sequenceLength = 0;
            if(data[i]==sequence[0]) {
                for(int j=0;j<sequence.length && i+j<data.length;j++) {
                    if(data[i+j]==sequence[j]) {
                        sequenceLength++;
                    } else break;
                }
            }
            if(sequenceLength==sequence.length) {
                position = i;
                break;
            }
        }
        // When nothing matches, position is left unchanged. For example, with data 01 02 03 02 03,
        // position 0 and sequence 02 03, the match is found at index 1 and position becomes 1.
        if(sequenceLength==sequence.length) return true;
        else return false;
    }
}
