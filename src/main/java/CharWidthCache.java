/*
 * Caches the character widths of a Font, with one instance per font. forFont scans two parallel
 * vectors kept at equal indexes and adds a new font and cache pair when no stored font equals the
 * argument. charWidth measures each character through the font only once and then serves it from a
 * two-level table.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class CharWidthCache {
    private byte[][] widthTable;
    private Font font;
    private static Vector instances = new Vector();
    private static Vector fonts = new Vector();

    public static CharWidthCache forFont(Font font) {
        int n = instances.size();

        for (int i = 0; i < n; ++i) {
            if (fonts.elementAt(i).equals(font)) {
                return (CharWidthCache) instances.elementAt(i);
            }
        }

        fonts.addElement(font);
        CharWidthCache instance;
        instances.addElement(instance = new CharWidthCache(font));
        return instance;
    }

    private CharWidthCache(Font font) {
        this.font = font;
        this.widthTable = new byte[256][];

        for (int i = 0; i < 256; ++i) {
            this.widthTable[i] = null;
        }

    }

    public final int charWidth(char ch) {
        // The high byte picks a 256-entry page, made on first use and filled with -1 for "not
        // measured", and the low byte picks a slot in it; e.g. char 0x0416 uses page 4, slot 0x16.
        int high = ch >> 8 & 255;
        int low = ch & 255;
        if (this.widthTable[high] == null) {
            this.widthTable[high] = new byte[256];

            for (int i = 0; i < 256; ++i) {
                this.widthTable[high][i] = -1;
            }
        }

        if (this.widthTable[high][low] == -1) {
            this.widthTable[high][low] = (byte) this.font.charWidth(ch);
        }

        return this.widthTable[high][low];
    }
}
