/*
 * Splash screen that steps through frames on a background thread and then hands over to the menu.
 * The frame counter starts at -1. run raises it whenever frameTimeout milliseconds pass since
 * lastActivityTime, and FIRE or a tap raises it at once and restarts that timer. paint shows the
 * background, then the decoded logo, then the full-screen picture. At frame 2 or later it stops
 * the thread, stores a brightened copy of the picture in Storage.logo and shows MenuScreen.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
    private int screenWidth;
    private int screenHeight;
    private byte frame;
    private int frameTimeout;
    private Image logoPicture;
    private Thread frameThread;
    private Image logoImage;
    private long lastActivityTime;
    /**
     * Written by paint on the UI thread and read by the run loop, hence volatile.
     */
    private volatile boolean animate;

    public SplashCanvas() {
        this.setFullScreenMode(true);
        this.animate = true;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // Frame -1 draws only the background; since lastActivityTime starts at 0, the first check
        // in run moves to frame 0 at once.
        this.frame = -1;
        this.frameTimeout = 3000;

        try {
            this.logoImage = this.loadScrambledImage("/res/logo1.mdat", 3407);

            try {
                if (this.screenWidth == 240 && this.screenHeight == 320) {
                    try {
                        this.logoPicture = Image.createImage("/res/logo2.png");
                    } catch (IOException e) {
                        // Fall back to the JPEG version
                        this.logoPicture = Image.createImage("/res/logo2.jpg");
                    }
                } else try {
                    // Scales to the full screen width at a 3:4 aspect; e.g. 176 wide gives
                    // 176*320/240 = 234 high.
                    this.logoPicture = ImageUtil.scaleImage(Image.createImage("/res/logo2.png"), this.screenWidth, this.screenWidth * 320 / 240);
                } catch (IOException e) {
                    // Fall back to the JPEG version
                    this.logoPicture = ImageUtil.scaleImage(Image.createImage("/res/logo2.jpg"), this.screenWidth, this.screenWidth * 320 / 240);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.frameThread = new Thread(this);
        this.frameThread.start();
    }

    public final void paint(Graphics g) {
        g.setColor(1049089);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Frames past 2 fall into case 2, so extra presses still lead to the handover.
        switch (Math.min(this.frame, 2)) {
            case 0:
                g.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                g.setColor(10027008);
                g.drawString("aNMPWR Engine 2.0", this.screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
                // Requests another paint while frame 0 is shown, which keeps the screen refreshing
                // until the frame changes.
                this.repaint();
                break;
            case 1:
                g.drawImage(this.logoPicture, this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 2:
                // Clearing the flag first stops run from advancing frames after the handover.
                this.animate = false;
                System.gc();
                Image image = this.logoPicture;
                int[] rgb = new int[image.getWidth() * image.getHeight()];
                image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

                for (int i = 0; i < rgb.length; ++i) {
                    int a = rgb[i] >>> 24;
                    // Each channel gets contrastAmount added and is clamped to 0–255 while alpha
                    // is kept; e.g. red 100 with 180 gives 255, and with -50 gives 50.
                    int r = ((rgb[i] >> 16 & 255) + UiTheme.contrastAmount > 255 ? 255 : (rgb[i] >> 16 & 255) + UiTheme.contrastAmount) < 0 ? 0 : ((rgb[i] >> 16 & 255) + UiTheme.contrastAmount > 255 ? 255 : (rgb[i] >> 16 & 255) + UiTheme.contrastAmount);
                    int green = ((rgb[i] >> 8 & 255) + UiTheme.contrastAmount > 255 ? 255 : (rgb[i] >> 8 & 255) + UiTheme.contrastAmount) < 0 ? 0 : ((rgb[i] >> 8 & 255) + UiTheme.contrastAmount > 255 ? 255 : (rgb[i] >> 8 & 255) + UiTheme.contrastAmount);
                    int b = ((rgb[i] & 255) + UiTheme.contrastAmount > 255 ? 255 : (rgb[i] & 255) + UiTheme.contrastAmount) < 0 ? 0 : ((rgb[i] & 255) + UiTheme.contrastAmount > 255 ? 255 : (rgb[i] & 255) + UiTheme.contrastAmount);
                    rgb[i] = a << 24 | r << 16 | green << 8 | b;
                }

                // processAlpha is true, so each pixel keeps its original alpha.
                Storage.logo = Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true);
                Main.midlet.dsp.setCurrent(new MenuScreen());
        }
    }

    protected final void pointerPressed(int x, int y) {
        this.lastActivityTime = System.currentTimeMillis();
        ++this.frame;
        this.repaint();
    }

    public final void keyPressed(int key) {
        // Only the FIRE game action advances the frame; other keys are ignored.
        if (this.getGameAction(key) == Canvas.FIRE) {
            this.lastActivityTime = System.currentTimeMillis();
            ++this.frame;
            this.repaint();
        }

    }

    public final void run() {
        while (this.animate) {
            if (System.currentTimeMillis() - this.lastActivityTime > this.frameTimeout) {
                ++this.frame;
                this.lastActivityTime = System.currentTimeMillis();
                this.repaint();
            }
        }

    }

    // The resource holds a PNG without its signature and end chunk, with its outer bytes swapped
    private Image loadScrambledImage(String resourcePath, int expectedSize) {
        // Returns null on any failure, which leaves logoImage null.
        try {
            byte[] data = new byte[expectedSize];
            DataInputStream in;
            (in = new DataInputStream(this.getClass().getResourceAsStream(resourcePath))).read(data, 0, expectedSize);
            in.close();

            int i;
            byte swap;
            // Mirrors the first 107 bytes with the last 107: i=0 swaps data[0] and
            // data[expectedSize-1]. expectedSize must be at least 214 so the two ranges do not
            // overlap.
            for (i = 0; i < 107; ++i) {
                swap = data[i];
                data[i] = data[expectedSize - i - 1];
                data[expectedSize - i - 1] = swap;
            }

            byte[] pngHeader = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
            byte[] pngFooter = new byte[]{73, 69, 78, 68, -82, 66, 96, -126};
            // Fixed bytes go before and after the data; for 3407 bytes the result is 16+3407+8 =
            // 3431 bytes.
            byte[] fullPng = new byte[pngHeader.length + data.length + pngFooter.length];
            int pos;
            System.arraycopy(pngHeader, 0, fullPng, 0, pos = pngHeader.length);
            System.arraycopy(data, 0, fullPng, pos, data.length);
            System.arraycopy(pngFooter, 0, fullPng, pos + data.length, pngFooter.length);
            return Image.createImage(fullPng, 0, fullPng.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
