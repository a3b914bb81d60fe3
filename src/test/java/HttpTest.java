/*
 * Serves the JAR's kolobok text from a local HTTP server, once as UTF-8 and once as windows-1251,
 * and opens each in the reader. For each, the first page must begin the text; after two pages
 * forward and one back the page is kept, and each of its characters must occur in the text, so no
 * sequence was split or misread. The kept pages of both encodings must match line for line.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import engine.text.CharDecoder;

public class HttpTest {
    @Test
    public void utf8AndWindows1251TextsShowTheSameWholeCharactersBothWays() throws Exception {
        MenuScreen menu = Phone.start();
        String text = Phone.resource("/txt/kolobok.txt");
        String address = Phone.serve("/utf-8.txt", text.getBytes("UTF-8"), "/cp1251.txt", text.getBytes("windows-1251"));
        String words = Phone.words(new String[] {text});

        String[][] pages = new String[2][];
        String[] locations = {address + "/utf^8.txt", address + "/cp1251.txt"};
        for (int i = 0; i < locations.length; i++) {
            new ReaderCanvas().open(locations[i], menu, locations[i]);
            ReaderCanvas reader = Phone.text();
            assertTrue(words.startsWith(Phone.words(Phone.lines(reader))));
            int right = reader.getKeyCode(Canvas.RIGHT);
            reader.keyPressed(right);
            reader.keyPressed(right);
            reader.keyPressed(reader.getKeyCode(Canvas.LEFT));
            // The copy is needed because the reader keeps using its mLines array after it closes.
            pages[i] = Phone.lines(reader).clone();
            for (int j = 0; j < pages[i].length; j++) {
                for (int k = 0; k < pages[i][j].length(); k++) {
                    // The whole line is the message, so a failure shows where the stray character
                    // appeared.
                    assertTrue(pages[i][j], text.indexOf(pages[i][j].charAt(k)) >= 0);
                }
            }
            reader.keyPressed(Phone.RIGHT_SOFT);
            Phone.waitFor(MenuScreen.class);
            // Opening a served text must leave the shift at 7, the value Phone.resource adds back
            // to read the JAR copy.
            assertEquals(7, CharDecoder.offset);
        }
        assertArrayEquals(pages[0], pages[1]);
    }
}
