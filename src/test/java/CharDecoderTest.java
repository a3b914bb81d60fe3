import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import app.io.ReaderBuffer;
import engine.text.CharDecoder;

public class CharDecoderTest {
    /**
     * The buffer must start at position 0, so the first step back already meets the start; the
     * backward pass then relies on previousChar finding each sequence start.
     */
    private static void assertReads(CharDecoder decoder, String forward) throws Exception {
        assertEquals('\uffff', decoder.previousChar());
        for (int i = 0; i < forward.length(); i++) {
            assertEquals(forward.charAt(i), decoder.nextChar());
        }
        assertEquals('\uffff', decoder.nextChar());
        for (int i = forward.length() - 1; i >= 0; i--) {
            assertEquals(forward.charAt(i), decoder.previousChar());
        }
        assertEquals('\uffff', decoder.previousChar());
    }

    @Test
    public void windows1251AddsTheShiftAndMapsCyrillic() throws Exception {
        // 'Я' is 223 in windows-1251, so it is stored as 216; the decoder adds 7 back, 223 falls
        // in 192..255, and adding 848 gives 1071, U+042F.
        byte[] stored = "Яz я".getBytes("windows-1251");
        for (int i = 0; i < stored.length; i++) {
            stored[i] -= CharDecoder.offset;
        }
        ReaderBuffer buffer = new ReaderBuffer(new ByteArrayInputStream(stored));
        assertReads(new CharDecoder(buffer, "windows-1251"), "Яz я");
    }

    @Test
    public void utf8ReadsWholeSequencesBothWays() throws Exception {
        ReaderBuffer buffer = new ReaderBuffer(new ByteArrayInputStream("я€z".getBytes("UTF-8")));
        assertReads(new CharDecoder(buffer, "UTF-8"), "я€z");
    }
}
