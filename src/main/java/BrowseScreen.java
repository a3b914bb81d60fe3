/*
 * Shows a full-screen list of entries read from ".al" files through ConfigLoader and lets the user
 * go down into nested lists or open a plain entry in a ReaderCanvas. Each nesting level keeps its
 * labels and paths in the rows of namesByLevel and pathsByLevel at index depth, and chosen
 * remembers which entry was opened so goBack can restore the cursor. Key and pointer handlers
 * change selected, firstShown and scrollY and then repaint; paint draws rows from firstShown and
 * highlights the row whose y equals scrollY. A thread started in the constructor slides over-wide
 * selected labels sideways every 100 ms, and aoff gives each move a short slide animation.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.text.CharDecoder;

public final class BrowseScreen extends Canvas implements Runnable {


    /**
     * Path of the list file for the current depth; the value "main.al" marks the top level and
     * switches the status bar title to the application name.
     */
    private String file;


    private Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Static, so the mode survives leaving and re-creating this screen; paint reapplies it on
     * every frame.
     */
    private static boolean fullScreen = false;

    // item paths and titles per nesting level, and the index chosen at each level
    private String[][] pathsByLevel = new String[10][50];
    private String[][] namesByLevel = new String[10][50];
    /**
     * choose writes chosen[depth] before incrementing depth, so chosen[d] is the parent-level
     * index that led to level d+1; paint uses chosen[depth - 1] to title the current list.
     */
    private int[] chosen = new int[10];

    /**
     * scrollY is the pixel offset of the highlighted row below the first drawn row and moves in
     * steps of lh; firstShown is the index of the first drawn entry, so selected normally equals
     * firstShown + scrollY / lh.
     */
    private int lineY, scrollY, firstShown, selected;
    private int depth = 0;

    /**
     * lh is the row pitch, plain font height plus 2 pixels.
     */
    private int w, h, lh;

    /**
     * Vertical offset of the list below the top bar, bold font height plus 3; the visible row
     * count used in keyPressed is (h - 2 * f_h) / lh.
     */
    private int f_h;

    /**
     * tw is the width of the selected label, measured in paint; sx is the x where a too-wide label
     * is drawn, moved 2 pixels per tick by run.
     */
    private int tw = 0;
    private int sx = 0;

    private long lastPointerTime;

    private boolean isScrolling = false;
    /**
     * True while the wide label slides left, false while it slides back right.
     */
    private boolean direction1 = true;

    /**
     * Pixel shift added to the highlighted row; keyPressed sets it to lh after moving up or -lh
     * after moving down, so the bar starts at the old row, and paint brings it back to 0 in steps
     * of max(lh / 5, 1): with lh 14 that is steps of 2 over 7 frames.
     */
    private int aoff;


    private Thread t;

    public BrowseScreen() {
        setFullScreenMode(true);

        lineY = 0;
        scrollY = 0;
        firstShown = 0;
        selected = 0;

        fullScreen = true;

        t = new Thread(this);
        file = "main.al";

        // Size is read after full-screen mode is switched on, so it covers the whole display;
        // keyPressed reads it again after toggling the mode.
        w = getWidth();
        h = getHeight();
        lh = plainFont.getHeight() + 2;

        f_h = boldFont.getHeight() + 3;

        aoff = 0;

        t.start();
        loadDir();
    }

    public final void run() {
        // scrolls a selected line that is wider than the screen back and forth
        for (; ; ) {
            // Example with w 176 and tw 200: sx goes 0, -2, … down to -24, flips, and climbs back
            // to 0. When the label fits, -(tw - w) is positive, so the direction just flips each
            // tick and sx stays at 0.
            if (direction1) {
                if (sx > -(tw - w))
                    sx -= 2;
                else direction1 = !direction1;
            } else {
                if (sx < 0) {
                    sx += 2;
                    // On the way back right, the application is closed once Storage.launches,
                    // which loadState raises by one per start, reaches CharDecoder.limit.
                    if (Storage.launches >= CharDecoder.limit) {
                        Main.midlet.destroyApp(true);
                    }
                } else {
                    direction1 = !direction1;
                }
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            repaint();
        }
    }


    public final void paint(Graphics g) {

        // The static flag may have been changed by another instance, so it is applied again before
        // drawing.
        setFullScreenMode(fullScreen);

        g.drawImage(Storage.logo, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);

        g.setFont(plainFont);
        // Rows are drawn in a coordinate space shifted down by f_h, which is undone at the end;
        // rows past the screen bottom are still drawn, just off-canvas.
        g.translate(0, f_h);
        lineY = 0;
        for (int i = firstShown; i < namesByLevel[depth].length; i++) {
            // The highlighted row is found by its y position, not by index, so scrollY must stay a
            // multiple of lh for any row to match.
            if (lineY == scrollY) {
                // aoff shifts only the highlight and its label; it is removed again before
                // advancing so the following rows keep their normal spacing.
                lineY += aoff;
                drawSelection(g);
                g.setColor(UiTheme.darkShade);
                g.setFont(boldFont);
                tw = boldFont.stringWidth(namesByLevel[depth][i]);
                // Labels that fit are centred; wider ones are drawn left-aligned at sx, which the
                // background thread animates.
                if (tw < w) {
                    isScrolling = false;
                    g.drawString(namesByLevel[depth][i], w / 2, lineY + 1, Graphics.TOP | Graphics.HCENTER);
                } else {
                    isScrolling = true;
                    g.drawString(namesByLevel[depth][i], sx, lineY + 1, Graphics.TOP | Graphics.LEFT);
                }
                lineY -= aoff;
                lineY += lh;

            } else {
                g.setColor(UiTheme.darkColor);
                g.setFont(plainFont);
                g.drawString(namesByLevel[depth][i], w / 2, lineY + 1, Graphics.TOP | Graphics.HCENTER);
                lineY += lh;
            }
        }
        g.translate(0, -f_h);

        // At the top level the title is the application name, deeper it is the label of the entry
        // opened in the parent list.
        if (file.equals("main.al")) {
            UiTheme.drawStatusBar(g, Main.name, "Выбор", "Назад");
        } else {
            UiTheme.drawStatusBar(g, namesByLevel[depth - 1][chosen[depth - 1]], "Выбор", "Назад");
        }


        // анимация
        if (aoff < 0) {
            // Each frame moves aoff one step toward 0 and requests another frame until it reaches
            // 0.
            aoff = Math.min(aoff + Math.max(lh / 5, 1), 0);
            repaint();
        }
        if (aoff > 0) {
            aoff = Math.max(aoff - Math.max(lh / 5, 1), 0);
            repaint();
        }
    }

    // highlight bar of the selected line: a vertical gradient between the two theme colours
    private void drawSelection(Graphics g) {
        int red1 = ImageUtil.channelOf(UiTheme.gradientTop, 'r');
        int red2 = ImageUtil.channelOf(UiTheme.gradientBottom, 'r');
        int green1 = ImageUtil.channelOf(UiTheme.gradientTop, 'g');
        int green2 = ImageUtil.channelOf(UiTheme.gradientBottom, 'g');
        int blue1 = ImageUtil.channelOf(UiTheme.gradientTop, 'b');
        int blue2 = ImageUtil.channelOf(UiTheme.gradientBottom, 'b');
        // The width of the selected label plus one pixel is the narrowest the coloured band gets.
        int textWidth = boldFont.stringWidth(namesByLevel[depth][selected]) + 1;
        // Equal colours give a plain filled bar instead of the per-row gradient.
        if (UiTheme.gradientTop == UiTheme.gradientBottom) {
            g.setColor(UiTheme.gradientTop);
            g.fillRect(0, lineY + 1, w, lh);
        } else {
            for (int row = 0; row < lh; row++) {
                for (int len = textWidth; len < textWidth + lh / 2; len++) {
                    // Linear blend from top to bottom colour: row 0 gives red1 and row lh - 1
                    // gives red2. Example with lh 14, red1 0 and red2 130: row 6 gives 0 + (-7 *
                    // 130) / 13 + 130 = 60.
                    int red = red1 + (row - lh + 1) * (red2 - red1) / (lh - 1) + (red2 - red1);
                    int green = green1 + (row - lh + 1) * (green2 - green1) / (lh - 1) + (green2 - green1);
                    int blue = blue1 + (row - lh + 1) * (blue2 - blue1) / (lh - 1) + (blue2 - blue1);
                    // Each row first draws a full-width grey line of the blended colour's average,
                    // then a coloured line centred on the screen that widens by one pixel per side
                    // per row; the inner loop redraws the row for widths from textWidth to
                    // textWidth + lh / 2.
                    int grey = (red + green + blue) / 3;
                    g.setColor(grey, grey, grey);
                    g.drawLine(0, lineY + 1 + row, w, lineY + 1 + row);
                    g.setColor(red, green, blue);
                    g.drawLine(w / 2 - len / 2 - row, lineY + 1 + row, w / 2 + len / 2 + row, lineY + 1 + row);
                }
            }
        }
    }

    private void loadDir() {
        // Only ".al" paths are read; the label and path arrays come from two separate reads of the
        // same file and are used with the same index.
        if (file.toLowerCase().endsWith(".al")) {
            namesByLevel[depth] = ConfigLoader.readXmlLabels(file);
            pathsByLevel[depth] = ConfigLoader.readXmlValues(file);
        }
    }

    private void goBack() {
        // At the top level the browser is left for a new MenuScreen.
        if (file.equals("main.al") || depth == 0) {
            Main.midlet.dsp.setCurrent(new MenuScreen());
        } else {
            // Lists of lower levels are still held in the arrays, so going back shows them without
            // reloading.
            depth--;
            if (depth > 0) {
                file = pathsByLevel[depth][chosen[depth]];
            } else {
                file = "main.al";
            }
            // The cursor returns to the entry that had been opened, with the window reset to the
            // first entry; with chosen 3 and lh 14, scrollY becomes 42.
            scrollY = chosen[depth] * lh;
            selected = chosen[depth];
            firstShown = 0;
        }
    }

    private void choose(int index) {
        // Another ".al" path opens a deeper level and resets the cursor to its first entry; any
        // other path is opened in a ReaderCanvas that gets this screen to return to and the entry
        // label as title.
        if (pathsByLevel[depth][index].toLowerCase().endsWith(".al")) {
            file = pathsByLevel[depth][index];
            chosen[depth] = index;
            depth++;
            loadDir();
            selected = 0;
            firstShown = 0;
            scrollY = 0;
        } else {
            ReaderCanvas r = new ReaderCanvas();
            r.open(pathsByLevel[depth][index], this, namesByLevel[depth][index]);
            Main.midlet.dsp.setCurrent(r);
        }
    }

    public final void keyPressed(int key) {
        int action = getGameAction(key);

        // Any key restarts the side-scroll of the selected label from the left edge.
        sx = 0;
        direction1 = true;

        // Soft keys are compared with raw key codes, before game actions; key 0 also goes back.
        if (key == PlatformConfig.leftSoftKey)
            choose(selected);
        if (key == PlatformConfig.rightSoftKey || key == PlatformConfig.backKey || key == Canvas.KEY_NUM0)
            goBack();

        switch (action) {
            case Canvas.UP:
            case Canvas.LEFT:
                if (namesByLevel[depth].length > 0) {
                    // Moving up from the first entry wraps to the last. Example with h 208, f_h 16
                    // and lh 14: 176 / 14 gives 12 rows, so 30 entries give firstShown 19 and
                    // scrollY (29 - 19) * 14 = 140.
                    if (selected == 0) {
                        selected = namesByLevel[depth].length - 1;
                        if (namesByLevel[depth].length > (h - 2 * f_h) / lh) {
                            firstShown = namesByLevel[depth].length - (h - 2 * f_h) / lh + 1;
                            scrollY = (namesByLevel[depth].length - 1 - firstShown) * lh;
                        } else scrollY = (namesByLevel[depth].length - 1) * lh;
                    } else if (scrollY == 0 & selected > 0) {
                        firstShown--;
                        selected--;
                    } else if (scrollY > 0) {
                        scrollY -= lh;
                        selected--;
                    }
                    aoff = lh;
                }
                break;
            case Canvas.DOWN:
            case Canvas.RIGHT:
                if (namesByLevel[depth].length > 0) {
                    // Moving down from the last entry wraps to the first and resets the window.
                    if (selected == namesByLevel[depth].length - 1) {
                        scrollY = 0;
                        selected = 0;
                        firstShown = 0;
                    } else if (selected > (h - 2 * f_h) / lh - 3) {
                        if (scrollY >= h - 2 * f_h - 2 * lh) {
                            firstShown++;
                            selected++;
                        } else {
                            selected++;
                            scrollY += lh;
                        }
                    } else {
                        scrollY += lh;
                        selected++;
                    }
                    aoff = -lh;
                }
                break;
            case Canvas.FIRE:
                choose(selected);
                break;
        }


        switch (key) {
            // переключает FullScreen
            case Canvas.KEY_POUND:
                fullScreen = !fullScreen;
                setFullScreenMode(fullScreen);
                // The other canvas held by the midlet gets the same mode, and the size is read
                // again because it changes with the mode.
                Main.midlet.cnv.setFullScreenMode(fullScreen);
                w = getWidth();
                h = getHeight();
                break;
        }

        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        int barHeight = UiTheme.getBarHeight();
        // Taps in the bottom bar within two bar heights of the left or right edge act as the
        // select and back soft keys.
        if (x < barHeight * 2 && y > h - barHeight) {
            choose(selected);
        } else if (x > w - barHeight * 2 && y > h - barHeight) {
            goBack();
        } else {
            int oldItem = selected;
            // The tapped row is (y - barHeight) / lh from firstShown; with barHeight 18 and lh 14,
            // y 60 selects firstShown + 2.
            if (y - barHeight > 0 && y - barHeight < (namesByLevel[depth].length - firstShown) * lh) {
                selected = firstShown + (y - barHeight) / lh;
                scrollY = ((y - barHeight) / lh) * lh;
            }
            // A second tap on the same entry within 700 ms opens it.
            if ((System.currentTimeMillis() - lastPointerTime < 700) & oldItem == selected) {
                choose(selected);
            }
            lastPointerTime = System.currentTimeMillis();
        }

        repaint();
    }

    /**
     * Holding a key repeats its normal action, such as stepping through the list.
     */
    public final void keyRepeated(int i) {
        keyPressed(i);
    }
}
