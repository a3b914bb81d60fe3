import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * Opens kolobok from the catalogue and checks how its text is laid out and paged. The first page
 * must hold more than five lines, each narrower than the screen in the reader's font, and together
 * form the start of the text. RIGHT must show the words that follow and LEFT the first page again,
 * 7 must reach a page that ends the text and 1 come back, and 9 must change how many lines a page
 * holds.
 */
public class ReaderTest {
    @Test
    public void textFromTheJarWrapsTurnsPagesJumpsAndChangesFont() throws Exception {
        ReaderCanvas reader = Phone.openKolobok(Phone.start());
        String text = Phone.words(new String[] {Phone.resource("/txt/kolobok.txt")});

        String[] first = Phone.lines(reader).clone();
        assertTrue(first.length > 5);
        // Words are compared, not lines, because Phone.words collapses every run of whitespace to
        // one space, so wrapping may break or join lines freely.
        assertTrue(text.startsWith(Phone.words(first)));
        Font font = (Font) Phone.field(reader, "font");
        for (int i = 0; i < first.length; i++) {
            // trim drops the space or newline a line ends with before it is measured.
            assertTrue(font.stringWidth(first[i].trim()) < reader.getWidth());
        }

        reader.keyPressed(reader.getKeyCode(Canvas.RIGHT));
        String[] second = Phone.lines(reader).clone();
        assertTrue(text.startsWith(Phone.words(first) + " " + Phone.words(second)));
        reader.keyPressed(reader.getKeyCode(Canvas.LEFT));
        assertEquals(first[0], Phone.lines(reader)[0]);

        reader.keyPressed(Canvas.KEY_NUM7);
        assertTrue(text.endsWith(Phone.words(Phone.lines(reader))));
        reader.keyPressed(Canvas.KEY_NUM1);
        assertEquals(first[0], Phone.lines(reader)[0]);

        reader.keyPressed(Canvas.KEY_NUM9);
        // A different line count is the only sign checked that the layout changed.
        assertNotEquals(first.length, Phone.lines(reader).length);
    }
}
