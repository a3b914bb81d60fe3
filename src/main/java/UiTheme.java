/*
 * Holds shared fonts, colours and metrics in static fields and draws the common screen chrome from
 * them. The static block sets defaults that ConfigLoader.loadSkin may overwrite. drawStatusBar
 * paints a gradient bar at the top and, at the bottom, a bar with a centred HH:MM clock and left
 * and right labels. fillGradient draws horizontal colour bands, and fillOverlay draws one ARGB
 * colour over an area through drawRGB.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class UiTheme {
    private static Font smallFont;
    public static Font defaultFont;
    public static Font boldFont;
    public static int gradientTop;
    public static int gradientBottom;
    public static int separatorColor;
    public static int accentColor;
    public static int titleColor;
    public static int clockColor;
    public static int darkColor;
    public static int darkShade;
    public static int lightColor;
    public static int contrastAmount;
    public static int textIndent;
    private static int fontHeight;
    private static boolean initialized;

    static {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        gradientTop = -801005726;
        gradientBottom = -797451622;
        separatorColor = 14481622;
        accentColor = 7714444;
        titleColor = 16777215;
        clockColor = 16777215;
        darkColor = 2712353;
        darkShade = 2631720;
        lightColor = 16777215;
        contrastAmount = 180;

        textIndent = 2;
        fontHeight = smallFont.getHeight();
        initialized = false;
    }

    public static void drawStatusBar(Graphics g, String title, String left, String right) {
        // The top bar is one pixel taller than getBarHeight and spans the clip width.
        fillGradient(g, gradientTop, gradientBottom, 0, 0, g.getClipWidth(), getBarHeight() + 1);
        if (title != null) {
            g.setColor(titleColor);
            g.setFont(smallFont);
            g.drawString(title, g.getClipWidth() / 2, 2, Graphics.TOP | Graphics.HCENTER);
        }

        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int ry = ch - getBarHeight() + 1;
        // ry centres one small-font line in the bottom bar. With clip height 320 and font height
        // 14, the bar height is 16, so ry starts at 305 and becomes (320+305+1-14)/2 = 306.
        ry = (ch + ry + 1 - fontHeight) / 2;
        int w = cw;
        Calendar c = Calendar.getInstance();
        String hours = c.get(Calendar.HOUR_OF_DAY) + "";
        String minutes = c.get(Calendar.MINUTE) + "";
        // Pads single digits so that 9:5 shows as 09:05.
        if (hours.length() == 1) {
            hours = "0" + hours;
        }

        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }

        int r = ImageUtil.channelOf(gradientBottom, 'r');
        int gr = ImageUtil.channelOf(gradientBottom, 'g');
        int b = ImageUtil.channelOf(gradientBottom, 'b');
        // The bottom bar uses the channels ImageUtil.channelOf takes from gradientBottom and is
        // two pixels shorter than getBarHeight.
        int sizeoffset = getBarHeight() - 2;
        g.setColor(r, gr, b);
        g.fillRect(0, ch - sizeoffset + 1, cw, sizeoffset);
        // cw now holds half the clock width, so a left edge at w/2 - cw centres the clock, whose
        // bottom sits on the clip's bottom edge.
        cw = smallFont.stringWidth(hours + ":" + minutes) / 2;
        g.setFont(smallFont);
        g.setColor(clockColor);
        g.drawString(hours + ":" + minutes, w / 2 - cw, ch, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(titleColor);
        if (left != null) {
            g.drawString(left, 2, ry, Graphics.TOP | Graphics.LEFT);
        }

        if (right != null) {
            g.drawString(right, g.getClipWidth() - 2, ry, Graphics.TOP | Graphics.RIGHT);
        }

    }

    public static void fillGradient(Graphics g, int from, int to, int left, int top, int width, int height) {
        // Masking drops the alpha bits, so negative ARGB values such as the defaults still give
        // channels in 0–255.
        int r1 = from >> 16 & 255;
        int g1 = from >> 8 & 255;
        int b1 = from & 255;
        int r2 = to >> 16 & 255;
        int g2 = to >> 8 & 255;
        int b2 = to & 255;
        int steps;
        int yStart;
        int yEnd;
        // The band count is height/3, but at least 8; e.g. a height of 30 gives 10 bands of 3
        // pixels each.
        if ((steps = height / 3) < 0) {
            steps = -steps;
        }

        if (steps < 8) {
            steps = 8;
        }

        int i;
        for (i = steps - 1; i >= 0; --i) {
            yStart = i * height / steps + top;
            yEnd = (i + 1) * height / steps + top;
            if (yStart != yEnd) {
                // Colour moves linearly from 'from' at band 0 to 'to' at the last band. Since
                // steps is at least 8, steps-1 is never zero.
                int iterr = i * (r2 - r1) / (steps - 1) + r1;
                int iterg = i * (g2 - g1) / (steps - 1) + g1;
                int iterb = i * (b2 - b1) / (steps - 1) + b1;
                g.setColor(iterr, iterg, iterb);
                g.fillRect(0, yStart, width, yEnd - yStart);
            }
        }

    }

    public static void fillOverlay(Graphics g, int width, int height, int color) {
        int[] pixels = new int[width * height];

        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = color;
        }

        // processAlpha is true, so the colour's alpha byte blends it over what is already drawn,
        // starting at g's origin.
        g.drawRGB(pixels, 0, width, 0, 0, width, height, true);
    }

    public static int getBarHeight() {
        return smallFont.getHeight() + 2;
    }
}
