import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import engine.text.CharDecoder;

public class StartTest {
    @Test
    public void splashLeadsToTheSkinnedMenuUntilTheLaunchLimitClosesTheBook() {
        MenuScreen menu = Phone.start();
        assertEquals("Книга сказок", Main.name);
        assertEquals(0x419f62, UiTheme.gradientTop);
        assertEquals(0x296321, UiTheme.darkColor);
        assertEquals(180, UiTheme.contrastAmount);
        assertEquals(2, UiTheme.menuStep);

        // every start counts; those below the limit reach the menu
        for (int launch = 1; launch < CharDecoder.limit; launch++) {
            menu.keyPressed(Phone.RIGHT_SOFT);
            assertTrue(Phone.closed());
            Phone.restart();
            assertEquals(launch, Storage.launches);
            menu = Phone.toMenu();
        }
        menu.keyPressed(Phone.RIGHT_SOFT);
        Phone.restart();
        assertEquals(CharDecoder.limit, Storage.launches);
        assertTrue(Phone.closed());
    }
}
