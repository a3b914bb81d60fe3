/*
 * Static helpers for nearest-neighbour image scaling and for taking one 8-bit channel out of a
 * packed ARGB colour.
 */
import javax.microedition.lcdui.Image;

public final class ImageUtil {
    public static Image scaleImage(Image src, int dw, int dh) {
        // The result is |dw| + 1 by |dh| + 1 pixels, each copied from the source pixel at the same
        // proportional position: source width 100 and nw 51 map x 25 to 25 * 100 / 51 = 49.
        int nw = Math.abs(dw) + 1;
        int nh = Math.abs(dh) + 1;
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getRGB(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        int sw = src.getWidth();
        int sh = src.getHeight();
        int[] pixels2 = new int[nh * nw];
        for (int y = 0; y < nh; y++) {
            for (int x = 0; x < nw; x++) {
                pixels2[y * nw + x] = pixels[(y * sh / nh) * sw + (x * sw / nw)];
            }
        }
        return Image.createRGBImage(pixels2, nw, nh, true);
    }

    public static int channelOf(int value, char color) {
        // Alpha uses an unsigned shift so it lands in 0..255; an unknown channel letter returns
        // the value unchanged.
        if (color == 'a') {
            value = value >>> 24;
        } else if (color == 'r') {
            value = (value >> 16) & 0xFF;
        } else if (color == 'g') {
            value = (value >> 8) & 0xFF;
        } else if (color == 'b') {
            value = value & 0xFF;
        }
        return value;
    }
}
