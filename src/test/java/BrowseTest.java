/*
 * Walks the catalogue as a user does. Up and two FIREs reach the poem, and right-soft must return
 * to the same catalogue object. Key 0, down and FIRE then open the tale. Last, the first level is
 * replaced with thirty titles to check how a tap below the list is handled, and right-soft leaves
 * to the menu.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BrowseTest {
    @Test
    public void subCatalogueOpensAndBackClimbsToTheMenu() {
        MenuScreen menu = Phone.start();
        menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
        BrowseScreen catalogue = (BrowseScreen) Phone.waitFor(BrowseScreen.class);
        int fire = catalogue.getKeyCode(Canvas.FIRE);

        catalogue.keyPressed(catalogue.getKeyCode(Canvas.UP));
        catalogue.keyPressed(fire);
        catalogue.keyPressed(fire);
        ReaderCanvas poem = Phone.text();
        // The field is read by reflection, so renaming title in ReaderCanvas breaks this test at
        // run time, not when it compiles.
        assertEquals("Осень", Phone.field(poem, "title"));

        poem.keyPressed(Phone.RIGHT_SOFT);
        assertEquals(catalogue, Phone.waitFor(BrowseScreen.class));
        catalogue.keyPressed(Canvas.KEY_NUM0);
        catalogue.keyPressed(catalogue.getKeyCode(Canvas.DOWN));
        catalogue.keyPressed(fire);
        ReaderCanvas tale = Phone.text();
        assertEquals("Репка", Phone.field(tale, "title"));

        tale.keyPressed(Phone.RIGHT_SOFT);
        assertEquals(catalogue, Phone.waitFor(BrowseScreen.class));

        // scrolled to the last of many titles, a tap below it keeps it selected
        String[] names = new String[30];
        Arrays.fill(names, "Репка");
        ((String[][]) Phone.field(catalogue, "namesByLevel"))[0] = names;
        catalogue.keyPressed(catalogue.getKeyCode(Canvas.UP));
        // Titles from firstShown to the end fill the rows below the bar, so rows line heights down
        // is the bottom of the last row and 2 more pixels is just under it; with firstShown 20 and
        // lh 16, rows is 10 and the tap lands 162 pixels below the bar.
        int rows = names.length - (Integer) Phone.field(catalogue, "firstShown");
        catalogue.pointerPressed(catalogue.getWidth() / 2, UiTheme.getBarHeight() + rows * (Integer) Phone.field(catalogue, "lh") + 2);
        assertEquals(29, Phone.field(catalogue, "selected"));
        catalogue.keyPressed(Phone.RIGHT_SOFT);
        Phone.waitFor(MenuScreen.class);
    }
}
