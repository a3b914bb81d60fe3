package engine.text;

import java.io.IOException;

import app.io.ReaderBuffer;

// Reads one character at a time, forward or back, from the reader's buffer
public final class CharDecoder {
    // every resource byte in the JAR is stored as its windows-1251 value less this shift
    public static int offset = 7;
    // launches allowed before the application closes at start
    public static final int limit = 7;

    private final ReaderBuffer buffer;
    private final boolean utf8;

    public CharDecoder(ReaderBuffer buffer, String encoding) {
        this.buffer = buffer;
        this.utf8 = encoding.equals("UTF-8");
    }

    public final char nextChar() throws IOException {
        int b;
        if ((b = buffer.read()) == -1) {
            return '\uffff';
        }
        if (!utf8) {
            return windows1251(b);
        }
        // The lead byte sets how many continuation bytes follow: 0xF0 and up three, 0xE0 two, 0xC0
        // one. Anything lower is taken as a whole character.
        int more = b >= 0xF0 ? 3 : b >= 0xE0 ? 2 : b >= 0xC0 ? 1 : 0;
        int c = more == 3 ? b & 0x07 : more == 2 ? b & 0x0F : more == 1 ? b & 0x1F : b;
        // Stops early at the end of the data, so a cut-off sequence returns only the bits read so
        // far.
        for (int t; more > 0 && (t = buffer.read()) != -1; more--) {
            c = c << 6 | t & 0x3F;
        }
        // a character beyond one char of Java shows as the replacement character
        return c > 0xFFFF ? '\ufffd' : (char) c;
    }

    public final char previousChar() throws IOException {
        int b;
        if ((b = buffer.readBackward()) == -1) {
            return '\uffff';
        }
        if (!utf8) {
            return windows1251(b);
        }
        // back over the continuation bytes to the start of the sequence, then read it forward
        while ((b & 0xC0) == 0x80 && ReaderBuffer.position > 0) {
            b = buffer.readBackward();
        }
        // Puts the position back to the start of the sequence, so the next previousChar steps
        // before this character and not after it.
        int start = ReaderBuffer.position;
        char c = nextChar();
        ReaderBuffer.position = start;
        return c;
    }

    private static char windows1251(int b) {
        int cr;
        // Bytes 192..255 are the Cyrillic letters; adding 848 gives their Unicode, e.g. 223 + 848
        // = 1071, 'Я'.
        if ((cr = b + offset) >= 192 && cr <= 255) {
            cr += 848;
        }
        return (char) cr;
    }
}
