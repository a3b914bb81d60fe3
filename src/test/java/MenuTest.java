/*
 * Drives the main menu. Two taps on the first item open the catalogue, and right-soft returns.
 * Down and left-soft open the help text, whose first line is its heading. Right-soft must return
 * to the same menu object, and two ups then FIRE must close the book.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
    @Test
    public void menuOpensTheCatalogueAndHelpAndWrapsToExit() {
        MenuScreen menu = Phone.start();
        int lineHeight = UiTheme.defaultFont.getHeight();
        int firstItemY = menu.getHeight() / 2 - 2 * lineHeight + lineHeight / 2;
        menu.pointerPressed(menu.getWidth() / 2, firstItemY);
        menu.pointerPressed(menu.getWidth() / 2, firstItemY);
        BrowseScreen catalogue = (BrowseScreen) Phone.waitFor(BrowseScreen.class);

        catalogue.keyPressed(Phone.RIGHT_SOFT);
        menu = (MenuScreen) Phone.waitFor(MenuScreen.class);
        menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
        menu.keyPressed(Phone.LEFT_SOFT);
        ReaderCanvas help = Phone.text();
        assertEquals("Помощь", Phone.field(help, "title"));
        assertEquals("Управление", Phone.lines(help)[0].trim());

        help.keyPressed(Phone.RIGHT_SOFT);
        assertEquals(menu, Phone.waitFor(MenuScreen.class));
        // The selection is still on the second item after help, so the first up reaches the top
        // and the second must wrap to the last item, which FIRE closes the book from.
        menu.keyPressed(menu.getKeyCode(Canvas.UP));
        menu.keyPressed(menu.getKeyCode(Canvas.UP));
        menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
        assertTrue(Phone.closed());
    }
}
