/*
 * Checks that a title reopened after a restart comes back at the same text position and first
 * line, with its font size and level. Two page turns and the keys 3 and 0 move the reader away
 * from where it opened, three right-soft presses leave the reader, the catalogue and then the
 * menu, and a restart reopens the same title.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BookmarkTest {
    @Test
    public void reopenedTitleResumesAfterRestartWithFontAndBrightness() {
        ReaderCanvas reader = Phone.openKolobok(Phone.start());
        reader.keyPressed(reader.getKeyCode(Canvas.RIGHT));
        reader.keyPressed(reader.getKeyCode(Canvas.RIGHT));
        reader.keyPressed(Canvas.KEY_NUM3);
        reader.keyPressed(Canvas.KEY_NUM0);
        Object position = Phone.field(reader, "firstOffset");
        String line = Phone.lines(reader)[0];

        reader.keyPressed(Phone.RIGHT_SOFT);
        ((BrowseScreen) Phone.waitFor(BrowseScreen.class)).keyPressed(Phone.RIGHT_SOFT);
        ((MenuScreen) Phone.waitFor(MenuScreen.class)).keyPressed(Phone.RIGHT_SOFT);
        // a phone starts the book in a fresh VM: only the record stores keep these
        ReaderCanvas.fontSize = 1;
        Storage.level = 5;
        Phone.restart();

        reader = Phone.openKolobok(Phone.toMenu());
        // The 1 and 5 set before the restart differ from the 2 and 6 asserted here, so passing
        // means the book restored them from storage and did not keep the old VM values.
        assertEquals(position, Phone.field(reader, "firstOffset"));
        assertEquals(line, Phone.lines(reader)[0]);
        assertEquals(2, ReaderCanvas.fontSize);
        assertEquals(6, Storage.level);
    }
}
