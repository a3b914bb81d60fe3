/*
 * Serves a text of tagged lines and checks the reader acts on each. The img line loads a picture
 * 20 pixels wide, with its underscores shown as spaces in the caption, and the link line gives the
 * address without its scheme and the link's title. The left soft key shows the picture; after a
 * second press a rendered frame must hold red in its middle row and, somewhere, the green written
 * in the text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MarkupTest {
    @Test
    public void pictureBackgroundColourAndLinkTagsTakeEffect() throws Exception {
        MenuScreen menu = Phone.start();
        String text = "img/res/pic.png Red_square\nibg/res/pic.png\noh\nhi\nТекст #00ff00 зеленый\nhttp://example.org Сайт\n";
        new ReaderCanvas().open(Phone.serve("/tags.txt", text.getBytes("UTF-8")) + "/tags.txt", menu, "tags");
        ReaderCanvas reader = Phone.text();

        assertEquals(20, ((Image) Phone.field(reader, "picture")).getWidth());
        assertEquals("Red square", Phone.field(reader, "caption"));
        assertEquals("example.org", Phone.field(reader, "linkUrl"));
        assertEquals("Сайт", Phone.field(reader, "linkTitle"));
        // a word that only starts like a tag keeps its line
        assertEquals("hi\n", Phone.lines(reader)[1]);
        reader.keyPressed(Phone.LEFT_SOFT);
        assertEquals(true, Phone.field(reader, "pictureVisible"));
        reader.keyPressed(Phone.LEFT_SOFT);

        Image screen = Image.createImage(reader.getWidth(), reader.getHeight());
        reader.paint(screen.getGraphics());
        int[] pixels = new int[reader.getWidth() * reader.getHeight()];
        screen.getRGB(pixels, 0, reader.getWidth(), 0, 0, reader.getWidth(), reader.getHeight());
        // pixels runs row by row, so index width times height halved falls on the middle row; the
        // mask drops the alpha byte before comparing.
        assertEquals(0xff0000, pixels[pixels.length / 2] & 0xffffff);
        boolean green = false;
        for (int i = 0; i < pixels.length; i++) {
            green |= (pixels[i] & 0xffffff) == 0x00ff00;
        }
        assertTrue(green);
    }
}
