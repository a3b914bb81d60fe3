/*
 * Starts the book and checks the name and skin values read at start, then closes and restarts it
 * until the launch count reaches CharDecoder.limit. Each restart below the limit must count one
 * more launch and reach the menu through the splash even after four quick FIREs. The restart at
 * the limit must find the book closed without a menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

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
        assertEquals(2, UiTheme.textIndent);

        // every start counts; those below the limit reach the menu, also when FIRE is pressed faster than the splash paints
        for (int launch = 1; launch < CharDecoder.limit; launch++) {
            menu.keyPressed(Phone.RIGHT_SOFT);
            assertTrue(Phone.closed());
            Phone.restart();
            // After the restart in pass n the count must be n, so each restart adds exactly one.
            assertEquals(launch, Storage.launches);
            SplashCanvas splash = (SplashCanvas) Phone.waitFor(SplashCanvas.class);
            for (int i = 0; i < 4; i++) {
                splash.keyPressed(splash.getKeyCode(Canvas.FIRE));
            }
            menu = (MenuScreen) Phone.waitFor(MenuScreen.class);
        }
        menu.keyPressed(Phone.RIGHT_SOFT);
        Phone.restart();
        // With limit 7 the loop covers launches 1 to 6, and this seventh restart must reach 7 and
        // close the book at once.
        assertEquals(CharDecoder.limit, Storage.launches);
        assertTrue(Phone.closed());
    }
}
