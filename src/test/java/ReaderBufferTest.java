/*
 * Exercises ReaderBuffer by itself, whose data and position are static and so hold the state of
 * the latest buffer built. A stream that gives at most three bytes per read must still arrive
 * whole, readLong must join eight bytes high byte first, findSequence must stop at each next
 * match, and readBackward must stop at the start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import app.io.ReaderBuffer;

public class ReaderBufferTest {
    @Test
    public void takesAStreamThatArrivesInPiecesWhole() throws Exception {
        byte[] text = "книга.".getBytes("UTF-8");
        new ReaderBuffer(new ByteArrayInputStream(text) {
            public int read(byte[] into, int offset, int length) {
                return super.read(into, offset, Math.min(length, 3));
            }
        });
        assertArrayEquals(text, ReaderBuffer.data);

        ReaderBuffer eight = new ReaderBuffer(new ByteArrayInputStream(new byte[] {-127, 2, 3, 4, 5, 6, 7, -1}));
        // -127 is 0x81 and -1 is 0xff, so both end bytes must be taken unsigned to give
        // 0x81020304050607ff.
        assertEquals(0x81020304050607ffL, eight.readLong());
    }

    @Test
    public void findSequenceMovesToTheNextMatchAndReadBackwardStopsAtTheStart() throws Exception {
        ReaderBuffer buffer = new ReaderBuffer(new ByteArrayInputStream("xabcab".getBytes("US-ASCII")));
        assertTrue(ReaderBuffer.findSequence("ab".getBytes("US-ASCII")));
        assertEquals(1, ReaderBuffer.position);
        // Searching again from position 1 must pass the match there and find the next one at 4.
        assertTrue(ReaderBuffer.findSequence("ab".getBytes("US-ASCII")));
        assertEquals(4, ReaderBuffer.position);
        assertFalse(ReaderBuffer.findSequence("yz".getBytes("US-ASCII")));
        // bz fails though b is present at 5, so a partial match is not a hit; both failures leave
        // position at 4, which is why reading back returns c at index 3.
        assertFalse(ReaderBuffer.findSequence("bz".getBytes("US-ASCII")));

        assertEquals('c', buffer.readBackward());
        ReaderBuffer.position = 0;
        assertEquals(-1, buffer.readBackward());
        assertEquals(0, ReaderBuffer.position);
    }
}
